/*
 * Runs an update check against a remote version service and offers the update library's download
 * dialog when a newer build exists. updateApp builds POST parameters, using getMd5 to turn a
 * timestamp-salted key into a hex digest, and hands them to UpdateAppManager. The anonymous
 * UpdateCallback then wraps the request in onBefore and onAfter and converts the server JSON into
 * the library's bean in parseJson. It reacts through hasNewApp or noNewApp, and it stores the
 * force-update flag in SPCache2 only when a newer version is found.
 */
package cn.galdetix.abase.utils;

import android.text.TextUtils;
import android.view.Gravity;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.cache.SPCache2;
import cn.galdetix.abase.common.AppUpdateBean;
import cn.galdetix.abase.log.ALog;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;

import com.google.gson.Gson;
import com.vector.update_app.R;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.vector.update_app.utils.UpdateAppHttpUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class AppUpdateUtils {
    /**
     * 更新App
     *
     * @param baseFragment
     * @param isShowNewestTips 是否提示已经是最新版本。
     */
    public static void updateApp(final BaseFragment baseFragment, final boolean isShowNewestTips, int baseColor) {
        // The same timestamp string is sent as the random field and also mixed into the key, so
        // each request carries a different digest.
        String random = System.currentTimeMillis() + "";//随即数，取13位时间戳

        String accessKey = "YOUR_KEY_PREFIX" + random + "YOUR_KEY_SUFFIX";

        ALog.e("random-->" + random);

        Map<String, String> params = new HashMap<>();

        // The plain key never goes into params; only its digest travels, next to the random value
        // it was built from.
        params.put("accessKey", getMd5(accessKey));
        params.put("random", random);
        params.put("sc", "YOUR_APP_SC");
        params.put("appType", "1");

        // setThemeColor resolves baseColor as a color resource id, so an id that does not exist
        // makes getResources().getColor throw before the check starts.
        new UpdateAppManager.Builder()
                //当前Activity
                .setActivity(baseFragment.getActivity())
                .setUpdateUi(2)
                .setThemeColor(baseFragment.getResources().getColor(baseColor))
                .setHttpManager(new UpdateAppHttpUtils())
                //更新地址
                .setUpdateUrl("https://update.example/app/client/info/checkVersion")
                .setPost(true)
                .setParams(params)
                .hideDialogOnDownloading(false)
                .build()
                .checkNewApp(new UpdateCallback() {
                    /**
                     * 解析json,自定义协议
                     *
                     * @param json 服务器返回的json
                     * @return UpdateAppBean
                     */
                    @Override
                    protected UpdateAppBean parseJson(String json) {
                        ALog.e("https://update.example/app/client/info/checkVersion  json-->" + json);
                        UpdateAppBean updateAppBean = new UpdateAppBean();
                        String name = com.vector.update_app.utils.AppUpdateUtils.getAppName(baseFragment.getActivity());
                        if (!TextUtils.isEmpty(name)) {
                            // getTargetPath starts as the bean's default download directory; a
                            // non-empty app name adds a per-app subfolder, and an empty name keeps
                            // the default.
                            updateAppBean.setTargetPath(updateAppBean.getTargetPath() + File.separator + name);
                        }
                        AppUpdateBean appUpdateBean = new Gson().fromJson(json, AppUpdateBean.class);
                        // Only code 200 fills the bean; any other code returns it with just the
                        // target path set and the update field left unset.
                        if (appUpdateBean.getOther().getCode() == 200) {
                            int oldVersionCode = AppUtils.getVersionCode(baseFragment.getActivity());
                            int newVersionCode = appUpdateBean.getData().getVersionCode();
                            // Example: installed versionCode 12 and server 13 give Yes; 13 and 13,
                            // or 14 and 13, give No, so an equal or lower server version is never
                            // offered.
                            String update = oldVersionCode >= newVersionCode ? "No" : "Yes";
                            // When no newer version exists, the previously stored updateAppForce
                            // value is left unchanged.
                            if (oldVersionCode < newVersionCode) {
                                //当更新的时候才存储是否是强制更新
                                SPCache2.put(BaseApp.mContext, "updateAppForce", appUpdateBean.getData().isIsForce());
                            }
                            // The new version name gets a V prefix while the old one is shown as
                            // getVersionName returns it; the size gets an M suffix, so a size of
                            // 12.5 shows as 12.5M.
                            updateAppBean
                                    //（必须）是否更新Yes,No
                                    .setUpdate(update)
                                    //（必须）旧版本号
                                    .setOldVersion(AppUtils.getVersionName(baseFragment.getContext()))
                                    //（必须）最新版本号
                                    .setNewVersion("V"+appUpdateBean.getData().getVersionName())
                                    //（必须）下载地址
                                    .setApkFileUrl(appUpdateBean.getData().getUrl())
                                    //（必须）更新内容
                                    .setUpdateLog(appUpdateBean.getData().getDescription())
                                    //大小，不设置不显示大小，可以不设置
                                    .setTargetSize(appUpdateBean.getData().getSize() + "M")
                                    //是否强制更新，可以不设置
                                    .setConstraint(appUpdateBean.getData().isIsForce());
                        }
                        return updateAppBean;
                    }

                    @Override
                    protected void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager) {
                        // Receives the bean built in parseJson and shows the library's update
                        // dialog for it.
                        updateAppManager.showDialogFragment();
                    }

                    @Override
                    public void onBefore() {
                        // The loading indicator appears only for checks that also announce the
                        // up-to-date case, so a check with isShowNewestTips false shows nothing
                        // while it runs; onAfter mirrors the same condition.
                        if (isShowNewestTips) {
                            baseFragment.showLoading();
                        }
                    }

                    @Override
                    public void onAfter() {
                        if (isShowNewestTips) {
                            baseFragment.dismissLoading();
                        }
                    }

                    @Override
                    public void noNewApp() {
                        if (isShowNewestTips) {
                            // The up-to-date dialog shows the installed version name, and a tap
                            // anywhere on its root layout dismisses it.
                            new BaseDialogFragment()
                                    .setLayoutId(R.layout.dialog_appupdate_newest)
                                    .setConvertListener((holder, dialog) -> {
                                        holder
                                                .setText(R.id.tv_version_name, AppUtils.getVersionName(baseFragment.getContext()))
                                                .setOnClickListener(R.id.ll_root_layout, v -> dialog.dismiss());
                                    })
                                    .setMargin(20)
                                    .setDimAmount(0.3f)
                                    .setGravity(Gravity.CENTER)
                                    .show(baseFragment.getFragmentManager());
                        }
                    }
                });
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders the 16-byte digest as
     * 32 lowercase hex characters. Masking with 0xFF turns negative bytes into 0 to 255, so -1
     * gives ff rather than ffffffff, and values below 16 get a leading zero, so 10 gives 0a. If
     * MD5 is unavailable, the stack trace is printed and an empty string is returned.
     */
    public static String getMd5(String str) {
        StringBuffer buf = new StringBuffer();

        // 给出MD5摘要
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte ds[] = md.digest(); // ds为一个16个字节的数组
            for (int i = 0; i < ds.length; i++) {
                // b[i]&0xff 把byte类型转唯unsigned byte类型
                // 如果转成十六进制后，若只有一位，则在前面加0补位，使其变为两位。
                String hexval = Integer.toHexString(ds[i] & 0xFF);
                if (hexval.length() < 2) {
                    hexval = "0" + hexval;
                }
                buf.append(hexval);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return buf.toString();
    }
}
