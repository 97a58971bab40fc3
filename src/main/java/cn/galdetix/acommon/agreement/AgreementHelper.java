/*
 * Tracks which legal agreements the user must accept, asks the server for their latest versions,
 * shows a modal WebView dialog until the user agrees, and then records the consent on the server.
 * Versions are cached per type code in the ysqAgreement preferences under the am_fid_, am_vc_,
 * am_vn_, am_enable_ and am_update_ keys. In am_update_, -1 means never fetched, 1 means a newer
 * version awaits consent and 0 means agreed; a disabled type counts as 0. The checkAgreeAgreement
 * methods read that cache through checkUpdateByCache, fetch and merge with updateCache only when
 * some type is unknown, and pass the pending beans to showAgreeAgreement. Every network call needs
 * a presenter whose view is a BaseFragment, because that view is cast to show loading. Request
 * failures are ignored everywhere except requestAgreementEdition.
 */
package cn.galdetix.acommon.agreement;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.cache.SPCache2;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.utils.textspannable.TextSpannable;
import cn.galdetix.acommon.R;
import cn.galdetix.acommon.utils.DialogUtils;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AgreementHelper {
    /**
     * Type-code constants are either single codes or comma-joined lists. getRequest sends a list
     * whole as typeCodes, and checkUpdateByCache splits it on commas. TYPE_CODE_ALL covers every
     * constant here except TYPE_CODE_SB.
     */
    public static final String TYPE_CODE_TS_P = "termsService,ysqAppPrivacy";
    public static final String TYPE_CODE_ALL = "termsService,ysqAppPrivacy,neighbour,shopping,exchangeUser,exchangePush,carpoolUser,houseKeepingUser,realtyUser,ABC,CCB";
    public static final String TYPE_CODE_TS = "termsService";
    public static final String TYPE_CODE_P = "ysqAppPrivacy";
    public static final String TYPE_CODE_NB = "neighbour";
    public static final String TYPE_CODE_SP = "shopping";
    public static final String TYPE_CODE_EXC = "exchangeUser,exchangePush";
    public static final String TYPE_CODE_CP = "carpoolUser";
    public static final String TYPE_CODE_HK = "houseKeepingUser";
    public static final String TYPE_CODE_RE = "realtyUser";
    public static final String TYPE_CODE_ABC = "ABC";
    public static final String TYPE_CODE_CCB = "CCB";
    public static final String TYPE_CODE_SB = "songBei";

    /**
     * Static, so it lasts for the process. It stays true until checkAgreeAgreementByThird first
     * runs and clears its per-process markers.
     */
    public static boolean isFirstStartApp = true;

    /**
     * Returns the stored consent flag as it was read before any dialog, so the first launch
     * returns false even when a dialog follows. When consent is missing it checks the
     * terms-and-privacy pair. The wrapped listener sets the flag and forwards the call; it also
     * fires with null arguments when checkAgreeAgreement finds nothing pending.
     */
    public static boolean checkFirstStartApp(FragmentActivity fragmentActivity, BasePresenter presenter, DialogUtils.OnClickListener listener1) {
        boolean isFirstStartAppAgree = (boolean) getCache("isFirstStartAppAgreeAm", false);
        if (!isFirstStartAppAgree) {
            checkAgreeAgreement(DIALOG_SIZE.DEF, TYPE_CODE_TS_P, fragmentActivity, presenter, (v, holder, dialog) -> {
                putCache("isFirstStartAppAgreeAm", true);
                if (listener1 != null) {
                    listener1.onItemClick(v, holder, dialog);
                }
            });
        }
        return isFirstStartAppAgree;
    }

    /**
     * Fetches the terms and privacy versions and renders them into textView as two tappable
     * titles, each opening its detail page. Both beans are marked am_update 1, so a later
     * getUpdateFids on the list stored in the view tag returns both fids. The listener gets true
     * only when at least two agreements came back and textView is non-null; otherwise, and on
     * request failure, it gets false.
     */
    public static void requestAgreementEdition(FragmentActivity fragmentActivity, BasePresenter presenter, TextView textView, OnResultListener listener) {
        if (presenter == null) {
            return;
        }
        ((BaseFragment) presenter.getView()).showLoading();
        presenter.getRequest(getRequest(TYPE_CODE_TS_P), AgreementService.requestAgreementEdition, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
            if (data.getList() != null && data.getList().size() > 1 && textView != null) {
                data.getList().get(0).setAm_update(1);
                data.getList().get(1).setAm_update(1);

                // Items in order: 《, first title, 》、《, second title, 》. The title items carry
                // their bean as tag, which the click handler casts back to AgreementBean.
                List<TextSpannable.Item> list = new ArrayList<>();
                list.add(new TextSpannable.Item("《", 0xFF666666));
                list.add(new TextSpannable.Item(data.getList().get(0).getVersionName(), 0xFF0083FF, data.getList().get(0)));
                list.add(new TextSpannable.Item("》、《", 0xFF666666));
                list.add(new TextSpannable.Item(data.getList().get(1).getVersionName(), 0xFF0083FF, data.getList().get(1)));
                list.add(new TextSpannable.Item("》", 0xFF666666));
                TextSpannable.set(textView, list, item -> {
                    showAgreementDetail(fragmentActivity, ((AgreementBean) item.tag).getTypeCode());
                });
                textView.setTag(data.getList());
                if (listener != null) {
                    listener.onResult(true);
                }
            } else {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        }, e -> {
            if (listener != null) {
                listener.onResult(false);
            }
        });
    }

    /**
     * When agree is false, this only explains the refusal and sends nothing; list must be non-null
     * and needs two entries for the message to appear. When agree is true, it records the fids of
     * entries marked am_update 1 under phone as member id, replacing UserHelper.getId(), and
     * reports true on success. The cache is not updated here, and failures never reach the
     * listener.
     */
    public static void requestAgreementRecord(boolean agree, String phone, List<AgreementBean> list, FragmentActivity fragmentActivity, BasePresenter presenter, OnResultListener listener) {
        if (!agree) {
            if (list.size() > 1) {
                DialogUtils.showOneButton(fragmentActivity, "知道了", "十分抱歉，若您不同意《" + list.get(0).getVersionName() + "》和《" + list.get(1).getVersionName() + "》，我们将无法为您提供服务。");
            }
        } else {
            if (presenter == null) {
                return;
            }
            RequestBean requestBean = putRequest(getUpdateFids(list));
            requestBean.businessParams.setMemberId(phone);
            ((BaseFragment) presenter.getView()).showLoading();
            presenter.putRequest(requestBean, AgreementService.requestAgreementRecord, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
                if (listener != null) {
                    listener.onResult(true);
                }
            }, e -> {
            });
        }
    }

    /**
     * Refreshes the cache for every known type in one request, then checks terms and privacy.
     * Those resolve from the fresh cache when the server returned them, with no second request.
     */
    public static void checkAgreeAgreements(FragmentActivity fragmentActivity, BasePresenter presenter) {
        if (presenter == null) {
            return;
        }
        ((BaseFragment) presenter.getView()).showLoading();
        presenter.getRequest(getRequest(TYPE_CODE_ALL), AgreementService.requestAgreementEdition, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
            updateCache(data.getList());
            checkAgreeAgreement(DIALOG_SIZE.DEF, TYPE_CODE_TS_P, fragmentActivity, presenter, null);
        }, e -> {
        });
    }

    /**
     * Clears the ysqAgreementThirdH5 markers on the first call per process. Each type code is then
     * fetched at most once per process, as long as that fetch returns a non-empty list; an empty
     * list leaves the marker unset, so the next call fetches again. Either way the minimal-size
     * dialog check follows.
     */
    public static void checkAgreeAgreementByThird(String typeCode, FragmentActivity fragmentActivity, BasePresenter presenter, DialogUtils.OnClickListener listener1) {
        if (isFirstStartApp) {
            SPCache2.clear(BaseApp.mContext, "ysqAgreementThirdH5");
            isFirstStartApp = false;
        }
        boolean isYsqAgreementThirdH5 = (boolean) SPCache2.get(BaseApp.mContext, "ysqAgreementThirdH5", "am_h5_first" + typeCode, false);
        if (!isYsqAgreementThirdH5) {
            if (presenter == null) {
                return;
            }
            ((BaseFragment) presenter.getView()).showLoading();
            presenter.getRequest(getRequest(typeCode), AgreementService.requestAgreementEdition, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
                updateCache(data.getList());
                if (data.getList() != null && data.getList().size() > 0) {
                    SPCache2.put(BaseApp.mContext, "ysqAgreementThirdH5", "am_h5_first" + typeCode, true);
                }
                checkAgreeAgreement(DIALOG_SIZE.MIN, typeCode, fragmentActivity, presenter, listener1);
            }, e -> {
            });
        } else {
            checkAgreeAgreement(DIALOG_SIZE.MIN, typeCode, fragmentActivity, presenter, listener1);
        }
    }

    /**
     * Convenience form that uses the medium dialog layout.
     */
    public static void checkAgreeAgreement(String typeCode, FragmentActivity fragmentActivity, BasePresenter presenter, DialogUtils.OnClickListener listener1) {
        checkAgreeAgreement(DIALOG_SIZE.MID, typeCode, fragmentActivity, presenter, listener1);
    }

    /**
     * Decides from the cache first. An aggregate of -1 (some type never fetched) triggers a
     * request, 1 shows the cached beans, and 0 calls the listener at once. Listeners must accept
     * null arguments, since the paths without a dialog pass nulls.
     */
    public static void checkAgreeAgreement(DIALOG_SIZE size, String typeCode, FragmentActivity fragmentActivity, BasePresenter presenter, DialogUtils.OnClickListener listener1) {
        AgreementsByCacheBean bean = checkUpdateByCache(typeCode);
        if (bean.getAm_update() == -1) {
            if (presenter == null) {
                return;
            }
            ((BaseFragment) presenter.getView()).showLoading();
            presenter.getRequest(getRequest(typeCode), AgreementService.requestAgreementEdition, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
                // The dialog appears only if some version code differs from the cached one. Otherwise,
                // for example when the server omits the type, the listener is called as when nothing
                // is pending.
                if (updateCache(data.getList())) {
                    showAgreeAgreement(size, typeCode, data.getList(), fragmentActivity, presenter, listener1);
                } else if (listener1 != null) {
                    listener1.onItemClick(null, null, null);
                }
            }, e -> {
            });
        } else if (bean.getAm_update() == 1) {
            // Cached beans keep their own am_update, so only the types still pending are recorded
            // when the user agrees.
            showAgreeAgreement(size, typeCode, bean.getList(), fragmentActivity, presenter, listener1);
        } else {
            if (listener1 != null) {
                listener1.onItemClick(null, null, null);
            }
        }
    }

    /**
     * Shows the dialog unconditionally. Every fetched bean is marked pending, so all their fids
     * are recorded on agreement, including versions agreed before. The fetched versions are not
     * merged into the cache here.
     */
    public static void agreeAgreement(String typeCode, FragmentActivity fragmentActivity, BasePresenter presenter, DialogUtils.OnClickListener listener1) {
        if (presenter == null) {
            return;
        }
        ((BaseFragment) presenter.getView()).showLoading();
        presenter.getRequest(getRequest(typeCode), AgreementService.requestAgreementEdition, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
            if (data.getList() != null) {
                for (AgreementBean bean : data.getList()) {
                    bean.setAm_update(1);
                }
            }
            showAgreeAgreement(DIALOG_SIZE.DEF, typeCode, data.getList(), fragmentActivity, presenter, listener1);
        }, e -> {
        });
    }

    /**
     * Builds a non-cancelable dialog whose layout follows size, loads the local tips page for
     * typeCode into a WebView and wires the two buttons. Agree posts the pending fids. Only on
     * success does it clear the pending state, call listener1 with the real view, holder and
     * dialog, and dismiss; a failed post leaves the dialog open.
     */
    public static void showAgreeAgreement(DIALOG_SIZE size, String typeCode, List<AgreementBean> list, FragmentActivity fragmentActivity, BasePresenter presenter, DialogUtils.OnClickListener listener1) {
        BaseDialogFragment dialogFragment = new BaseDialogFragment()
                .setLayoutId(size == DIALOG_SIZE.MID ? R.layout.dialog_app_agreement_mid : size == DIALOG_SIZE.MIN ? R.layout.dialog_app_agreement_min : R.layout.dialog_app_agreement)
                .setConvertListener((holder, dialog) -> {
                    TypeHolder typeHolder = TypeHolder.create(typeCode);
                    holder.setOnClickListener(R.id.bt_1, v -> {
                        if (presenter == null) {
                            return;
                        }
                        ((BaseFragment) presenter.getView()).showLoading();
                        presenter.putRequest(putRequest(getUpdateFids(list)), AgreementService.requestAgreementRecord, AgreementsBean.class, (BaseContract.SView<AgreementsBean>) data -> {
                            // Both buttons are disabled before the dismiss, so no further taps
                            // reach them.
                            holder.getView(R.id.bt_1).setEnabled(false);
                            holder.getView(R.id.bt_2).setEnabled(false);
                            updateCacheAfterAgree(list);
                            if (listener1 != null) {
                                listener1.onItemClick(v, holder, dialog);
                            }
                            dialog.dismiss();
                        }, e -> {
                        });
                    }).setOnClickListener(R.id.bt_2, v -> {
                        // Declining closes this dialog and opens a confirmation. Its first button
                        // exits the activity for the terms-and-privacy pair and otherwise just
                        // closes, leaving listener1 uncalled. Its second button rebuilds this same
                        // dialog with the same arguments, so the user can decline and come back
                        // any number of times.
                        dialog.dismiss();
                        DialogUtils.showTwoButton(fragmentActivity, typeHolder.reHintBtn1, typeHolder.reHintBtn2, typeHolder.reHintTips, (v2, holder2, dialog2) -> {
                            if (TextUtils.equals(typeCode, TYPE_CODE_TS_P)) {
                                fragmentActivity.finish();
                            } else {
                                dialog2.dismiss();
                            }
                        }, (v2, holder2, dialog2) -> {
                            dialog2.dismiss();
                            showAgreeAgreement(size, typeCode, list, fragmentActivity, presenter, listener1);
                        });
                    });

                    WebView wv = holder.getView(R.id.wv_content);
                    WebSettings ws = wv.getSettings();
                    ws.setJavaScriptEnabled(true);
                    ws.setSupportZoom(true);
                    wv.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.startsWith("ysq://agreement")) {
                                Uri uri = Uri.parse(url);
                                showAgreementDetail(fragmentActivity, uri.getQueryParameter("typeCode"));
                            }
                            return true;
                        }
                    });
                    wv.setWebChromeClient(new WebChromeClient());
                    wv.loadUrl(typeHolder.tipsUrl + getTipsParams(list));
                    wv.addJavascriptInterface(new Object() {
                        @JavascriptInterface
                        public void showAgreement(String title, String url) {
                        }
                    }, "Android");
                    // Consuming long clicks keeps the WebView's selection and context-menu
                    // gestures from starting.
                    wv.setOnLongClickListener(view -> true);
                }).setDimAmount(0.3f).setGravity(Gravity.CENTER);
        // Back presses and outside taps cannot close the dialog; only its buttons do.
        dialogFragment.setCancelable(false);
        dialogFragment.show(fragmentActivity.getSupportFragmentManager());
    }

    /**
     * Opens AgreementActivity with typeCode as its only extra.
     */
    public static void showAgreementDetail(FragmentActivity fragmentActivity, String typeCode) {
        Intent intent = new Intent(fragmentActivity, AgreementActivity.class);
        intent.putExtra("typeCode", typeCode);
        fragmentActivity.startActivity(intent);
    }

    /**
     * Marks as agreed only the beans still flagged pending, writing am_update_ 0 for their type.
     * Their cached fid and version code entries are not touched. The list must be non-null.
     */
    public static void updateCacheAfterAgree(List<AgreementBean> list) {
        for (AgreementBean bean : list) {
            if (bean.getAm_update() == 1) {
                putCache("am_update_" + bean.getTypeCode(), 0);
            }
        }
    }

    /**
     * Merges server versions into the cache and returns whether any type's version code differs
     * from the cached one. A changed type gets its fid, version code and am_update_ 1 stored, and
     * is flagged on the bean itself. Version name and enable flag are stored for every bean.
     * Example: cached am_vc_termsService 3 and server 4 mark termsService pending and return true.
     * A null list returns false.
     */
    public static boolean updateCache(List<AgreementBean> list) {
        boolean update = false;
        if (list != null) {
            for (AgreementBean bean : list) {
                if (!TextUtils.equals(bean.getVersionCode(), (String) getCache("am_vc_" + bean.getTypeCode(), ""))) {
                    putCache("am_fid_" + bean.getTypeCode(), bean.getFid());
                    putCache("am_vc_" + bean.getTypeCode(), bean.getVersionCode());
                    putCache("am_update_" + bean.getTypeCode(), 1);
                    bean.setAm_update(1);
                    update = true;
                }
                putCache("am_vn_" + bean.getTypeCode(), bean.getVersionName());
                putCache("am_enable_" + bean.getTypeCode(), bean.isEnable());
            }
        }
        return update;
    }

    /**
     * Rebuilds a bean from the cache for each comma-separated code and folds their states into one
     * am_update. The aggregate starts at 0, any -1 then sticks, and a 1 replaces 0. Example:
     * states 1 then -1 give 0→1→-1; states 0 then 1 give 1; all 0 give 0.
     */
    public static AgreementsByCacheBean checkUpdateByCache(String typeCodes) {
        AgreementsByCacheBean bean = new AgreementsByCacheBean();
        bean.setList(new ArrayList<>());
        String[] mTypeCodes = typeCodes.split(",");
        for (String typeCode : mTypeCodes) {
            AgreementBean agreementBean = new AgreementBean();
            agreementBean.setTypeCode(typeCode);
            agreementBean.setFid((String) getCache("am_fid_" + typeCode, ""));
            agreementBean.setVersionCode((String) getCache("am_vc_" + typeCode, ""));
            agreementBean.setVersionName((String) getCache("am_vn_" + typeCode, ""));
            boolean enable = (boolean) getCache("am_enable_" + typeCode, true);
            int update = enable ? (int) getCache("am_update_" + typeCode, -1) : 0;
            agreementBean.setAm_update(update);
            bean.getList().add(agreementBean);
            if (bean.getAm_update() != -1 && update != 0) {
                bean.setAm_update(update);
            }
        }
        return bean;
    }

    /**
     * Joins the fids of beans with am_update 1 by commas, in list order. For example, beans a(1),
     * b(0), c(1) give "a,c", and none pending gives an empty string.
     */
    public static String getUpdateFids(List<AgreementBean> list) {
        String fids = "";
        for (AgreementBean bean : list) {
            int update = bean.getAm_update();
            if (update == 1) {
                String fid = bean.getFid();
                if (TextUtils.isEmpty(fids)) {
                    fids = fid;
                } else {
                    fids = fids + "," + fid;
                }
            }
        }
        return fids;
    }

    /**
     * Numbers the query keys from 1 in list order, e.g. two beans give
     * ?typeCode1=T1&name1=N1&typeCode2=T2&name2=N2. A null or empty list gives no query.
     */
    public static String getTipsParams(List<AgreementBean> list) {
        String params = "";
        if (list != null && list.size() > 0) {
            params = "?typeCode1=" + list.get(0).getTypeCode() + "&name1=" + list.get(0).getVersionName();

            for (int i = 1; i < list.size(); i++) {
                AgreementBean agreementBean = list.get(i);
                params += "&typeCode" + (i + 1) + "=" + agreementBean.getTypeCode() + "&name" + (i + 1) + "=" + agreementBean.getVersionName();
            }
        }
        return params;
    }

    /**
     * Query for the latest versions of the given comma-joined codes, flagged not to be encrypted.
     */
    public static RequestBean getRequest(String typeCodes) {
        RequestBean requestBean = new RequestBean();
        requestBean.setNotEncrypt("Yes");
        requestBean.businessParams.setTypeCodes(typeCodes);
        return requestBean;
    }

    /**
     * Record-creation body: the fids to record, a device id with spaces removed, the logged-in
     * member id and a fixed source tag.
     */
    public static RequestBean putRequest(String fids) {
        RequestBean requestBean = new RequestBean();
        requestBean.businessParams.setFids(fids);
        requestBean.businessParams.setDeviceSerialNo(getDeviceId(BaseApp.mContext).replace(" ", ""));
        requestBean.businessParams.setMemberId(UserHelper.getId());
        requestBean.businessParams.setSource("cssh");
        return requestBean;
    }

    /**
     * Ignores context and joins five Build fields with &, as
     * MANUFACTURER&BRAND&DEVICE&MODEL&SERIAL.
     */
    public static String getDeviceId(Context context) {
        return Build.MANUFACTURER + "&" + Build.BRAND + "&" + Build.DEVICE + "&" + Build.MODEL + "&" + Build.SERIAL;
    }

    /**
     * Selects the dialog layout in showAgreeAgreement; DEF maps to the dialog_app_agreement
     * layout.
     */
    public enum DIALOG_SIZE {
        DEF, MID, MIN
    }

    /**
     * Every call in this class passes a Boolean.
     */
    public interface OnResultListener {
        void onResult(Object object);
    }

    /**
     * All agreement state shares the ysqAgreement preferences file. getCache callers cast the
     * result, so each key must keep a single value type.
     */
    private static void putCache(String key, Object value) {
        SPCache2.put(BaseApp.mContext, "ysqAgreement", key, value);
    }

    private static Object getCache(String key, Object defaultObject) {
        return SPCache2.get(BaseApp.mContext, "ysqAgreement", key, defaultObject);
    }

    /**
     * Texts for the decline confirmation and the asset page shown in the dialog for a type code.
     */
    static class TypeHolder {
        public String reHintBtn1;
        public String reHintBtn2;
        public String reHintTips;
        public String tipsUrl;

        public TypeHolder(String reHintBtn1, String reHintBtn2, String reHintTips, String tipsUrl) {
            this.reHintBtn1 = reHintBtn1;
            this.reHintBtn2 = reHintBtn2;
            this.reHintTips = reHintTips;
            this.tipsUrl = tipsUrl;
        }

        /**
         * Matches the whole typeCodes string, so only the exact constants listed get their own
         * page. A single code from a list, such as termsService alone, falls to the third-party
         * page, and carpool reuses the privacy page. Switching on a null string throws
         * NullPointerException.
         */
        public static TypeHolder create(String typeCodes) {
            TypeHolder holder = null;
            switch (typeCodes) {
                case TYPE_CODE_EXC:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_exchange_tips.html");
                    break;
                case TYPE_CODE_HK:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_housekeeping_tips.html");
                    break;
                case TYPE_CODE_NB:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_neighbour_tips.html");
                    break;
                case TYPE_CODE_RE:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_realty_tips.html");
                    break;
                case TYPE_CODE_SP:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_shopping_tips.html");
                    break;
                case TYPE_CODE_TS_P:
                    holder = new TypeHolder("退出应用", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_privacy_tips.html");
                    break;
                case TYPE_CODE_CP:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务。", "file:///android_asset/ysq_privacy_tips.html");
                    break;
                default:
                    holder = new TypeHolder("暂不同意", "查看协议", "十分抱歉，若您不同意服务协议，我们将无法为您提供服务", "file:///android_asset/ysq_third_party_tips.html");
                    break;
            }

            return holder;
        }

    }
}
