/*
 * Requests SMS verification codes and runs a 60-second countdown on a TextView. A background
 * ticker thread decrements counts once a second and posts each value to MyHandler. MyHandler shows
 * the seconds left and disables the view, then restores "获取" and re-enables it once the value
 * falls below zero. The time of the last successful send is stored per type, so a new instance
 * created within 60 seconds resumes the remaining seconds. Each requestVerifyCode overload checks
 * the phone number, refuses while counts is above zero or a request is in flight, and on success
 * restarts the countdown and stores the send time. The owner calls onDestroy to stop the ticker.
 */
package cn.galdetix.acommon.utils;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.cache.SPCache2;
import cn.galdetix.abase.common.BaseBean;
import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.network.http.HttpHelper;
import cn.galdetix.abase.utils.RegexUtils;

import java.lang.ref.WeakReference;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * @desction: 发送验证码和倒计时
 */

public class VerifyCodeHandler {
    /**
     * Volatile so the ticker thread sees when onDestroy clears this field or a restart replaces
     * it. The loop's identity check depends on that.
     */
    private volatile Thread getVerifyThread;//获取验证码线程
    private MyHandler handler;
    /**
     * Seconds left in the countdown, written by both the ticker thread and the request callbacks.
     * A value of zero or below lets a new request through.
     */
    private int counts = 0;
    private String pushTimeByType;
    /**
     * Set before a request is sent and cleared in both its success and error callbacks. While it
     * is set, further taps send nothing.
     */
    private boolean isRequest = false;//防止多次请求
    private String type;

    /**
     * MyHandler is built with Handler's no-argument constructor, so it binds to the Looper of the
     * constructing thread. Construct this on a thread that has one, normally the main thread,
     * where the TextView may be updated.
     */
    public VerifyCodeHandler(TextView textView, final String type) {
        this.type = type;
        handler = new MyHandler(textView);
        // Instances with the same type share one stored key. For example, type "1" uses
        // "pushTime1".
        pushTimeByType = "pushTime" + type;//给每个发送验证码的view用type

        // The stored value is read back as a Long. The default 0L makes the difference huge on a
        // first run, which leads to counts 0.
        long pushTime = (long) getCache(pushTimeByType, 0L);
        long differenceValue = (System.currentTimeMillis() - pushTime);
        // A send 12.5 s ago gives 12500 ms and 12500 / 1000 = 12, so counts is 48. A negative
        // difference, from a clock set back, falls to the else branch.
        if (differenceValue >= 0 && differenceValue < 60000) {
            counts = 60 - (int) differenceValue / 1000;
        } else {
            counts = 0;
        }
        // The ticker starts even when counts is 0. Its first tick sends -1, which resets the view
        // to "获取" and enabled, and then the loop ends.
        startVerifyThread();//启动倒计时
    }

    static class MyHandler extends Handler {
        WeakReference<TextView> mReference;

        public MyHandler(TextView textView) {
            mReference = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            // The view is read on each message, so a ticker still running does not keep it alive;
            // once it is gone nothing is updated.
            TextView mView = mReference.get();
            if (mView == null) {
                return;
            }
            // msg.what is counts after decrementing. From counts 60 the view shows 59s down to 0s,
            // then -1 restores it.
            if (msg.what < 0) {
                mView.setText("获取");
                mView.setEnabled(true);
            } else {
                if (mView != null) {
                    mView.setText(msg.what + "s");
                    mView.setEnabled(false);
                }
            }
        }
    }

    /**
     * Stops any earlier ticker first, so at most one thread is stored in getVerifyThread at a
     * time.
     */
    private void startVerifyThread() {
        onDestroy();
        getVerifyThread = new Thread(() -> {
            while (counts >= 0) {
                // The loop ends, before it touches counts, once this field no longer holds this
                // thread: onDestroy nulls it and a restart puts a new ticker there.
                if (getVerifyThread != Thread.currentThread()) {
                    break;
                }
                // The value is decremented before it is sent. A countdown from 60 therefore posts
                // 59 at once and stops after posting -1.
                counts--;
                handler.sendEmptyMessage(counts);
                try {
                    // An interrupt from onDestroy ends the sleep early. The exception is
                    // swallowed, and the next pass sees the cleared field and breaks.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        getVerifyThread.start();
    }

    /**
     * Does nothing when no ticker is stored, so repeated calls have no further effect. A message
     * already posted to the handler may still update the view afterwards.
     */
    public void onDestroy() {
        if (getVerifyThread != null) {
            getVerifyThread.interrupt();
            getVerifyThread = null;
        }
    }

    /**
     * This overload is for the mvp2 presenter and posts form-encoded through
     * presenter.postUrlEncoded. presenter.getView() must be a BaseFragment, or the casts throw.
     * Any success callback restarts the countdown without checking the response code, then passes
     * that code to the listener.
     */
    public void requestVerifyCode(final BasePresenter presenter, final String phone, final Response listener) {
        if (presenter != null) {
            if (TextUtils.isEmpty(phone)) {
                DialogHelper.warningSnackbar(((BaseFragment) presenter.getView()).getView(), "手机号不能为空！");
            } else {
                if (!RegexUtils.isMobile(phone)) {
                    DialogHelper.warningSnackbar(((BaseFragment) presenter.getView()).getView(), "请输入正确的手机号！");
                } else {
                    // While a countdown runs, nothing is shown and nothing is sent. The loading
                    // indicator appears before the isRequest check.
                    if (counts <= 0) {
                        ((BaseFragment) presenter.getView()).showLoading();
                        if (!isRequest) {
                            isRequest = true;
                            BaseRequestBean request = new BaseRequestBean();
                            // The fixed platform, entrance and system codes go in the URL
                            // parameters together with this handler's type and the phone number.
                            request.setInterfaceType(BaseRequestBean.INTERFACE_TYPE_AGL_OTHER);
                            request.putUrlParams("platformPortCode", "CXSH");
                            request.putUrlParams("softwareEntranceCode", "CXSH_CXSHAPP");
                            request.putUrlParams("sysCode", "SYS_CODE_PLACEHOLDER");
                            request.putUrlParams("type", type);
                            request.putUrlParams("phone", phone);
                            presenter.postUrlEncoded
                                    (
                                            request,
                                            VerifyCodeService.requestVerifyCode,
                                            BaseDataBean.class,
                                            (BaseContract.SView<BaseDataBean>) data -> {
                                                isRequest = false;
                                                // Restarting the countdown takes effect at once. The
                                                // stored time lets a handler created later resume
                                                // it.
                                                counts = 60;
                                                startVerifyThread();
                                                putCache(pushTimeByType, System.currentTimeMillis());

                                                if (presenter != null && presenter.getView() != null) {
                                                    DialogHelper.successSnackbar(((BaseFragment) presenter.getView()).getView(), data.getMsg());
                                                }

                                                if (listener != null) {
                                                    listener.onCallback(data.getCode());
                                                }
                                            },
                                            e -> {
                                                // Only clears the in-flight flag. No countdown
                                                // starts, so the user can try again straight away.
                                                isRequest = false;
                                            }
                                    );
                        }
                    }

                }
            }
        }
    }

    /**
     * This overload is for the older mvp presenter. isMall chooses the mall address, and the fixed
     * sc code and type go along as query parameters.
     */
    public void requestVerifyCode(final cn.galdetix.abase.mvp.presenter.base.BasePresenter presenter, final String phone, boolean isMall) {
        if (presenter != null) {
            if (TextUtils.isEmpty(phone)) {
                DialogHelper.warningSnackbar(((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).getView(), "手机号不能为空！");
            } else {
                if (!RegexUtils.isMobile(phone)) {
                    DialogHelper.warningSnackbar(((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).getView(), "请输入正确的手机号！");
                } else {
                    if (counts <= 0) {
                        ((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).showLoading();
                        if (!isRequest) {
                            isRequest = true;
                            presenter.mRxManager.add(HttpHelper.getService(VerifyCodeService.class)
                                    .requestVerifyCode((isMall ? VerifyCodeService.requestMallVerifyCode : VerifyCodeService.requestVerifyCode), "APP_SC_PLACEHOLDER", phone, type)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())//在主线程更新界面
                                    .subscribe(baseBean -> {
                                                        isRequest = false;
                                                        // The countdown starts only when the nested code is
                                                        // 200. The server's message is shown in either case.
                                                        if (baseBean.getOther().getCode() == 200) {
                                                            counts = 60;
                                                            startVerifyThread();
                                                            putCache(pushTimeByType, System.currentTimeMillis());
                                                        }

                                                        if (presenter != null) {
                                                            DialogHelper.successSnackbar(((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).getView(), baseBean.getOther().getMessage());
                                                        }
                                                    }
                                                    , throwable -> {
                                                        isRequest = false;
                                                        if (presenter != null) {
                                                            // Failures are handed to the presenter's own error
                                                            // handling. The countdown stays as it was.
                                                            presenter.error(throwable);
                                                        }
                                                    })
                            );
                        }
                    }

                }
            }
        }
    }

    /**
     * Same flow as the mvp overload, but it always uses the member address and also sends pwd and
     * token.
     */
    public void requestVerifyCode(final cn.galdetix.abase.mvp.presenter.base.BasePresenter presenter, final String phone, final String pwd, final String token, final Response listener) {
        if (presenter != null) {
            if (TextUtils.isEmpty(phone)) {
                DialogHelper.warningSnackbar(((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).getView(), "手机号不能为空！");
            } else {
                if (!RegexUtils.isMobile(phone)) {
                    DialogHelper.warningSnackbar(((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).getView(), "请输入正确的手机号！");
                } else {
                    if (counts <= 0) {
                        ((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).showLoading();
                        if (!isRequest) {
                            isRequest = true;
                            presenter.mRxManager.add(HttpHelper.getService(VerifyCodeService.class)
                                    .requestVerifyCode(VerifyCodeService.requestVerifyCode, "APP_SC_PLACEHOLDER", phone, type, pwd, token)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())//在主线程更新界面
                                    .subscribe(baseBean -> {
                                                        isRequest = false;
                                                        if (baseBean.getOther().getCode() == 200) {
                                                            counts = 60;
                                                            startVerifyThread();
                                                            putCache(pushTimeByType, System.currentTimeMillis());
                                                        }

                                                        if (presenter != null) {
                                                            DialogHelper.successSnackbar(((cn.galdetix.abase.mvp.view.base.BaseFragment) presenter.getView()).getView(), baseBean.getOther().getMessage());
                                                        }
                                                    }
                                                    , throwable -> {
                                                        isRequest = false;
                                                        if (presenter != null) {
                                                            presenter.error(throwable);
                                                        }
                                                    })
                            );
                        }
                    }

                }
            }
        }
    }

    /**
     * Receives the response code. Of the overloads shown, only the mvp2 one calls it.
     */
    public interface Response {
        void onCallback(int code);
    }

    public interface VerifyCodeService {
        String requestVerifyCode = "https://m.server.example/omgw/member/client/validCode";
        String requestMallVerifyCode = "https://m.server.example/mall/client/validCode.do";

        /**
         * A POST whose parameters all travel in the URL query, with no form body.
         */
        @POST
        Observable<BaseBean> requestVerifyCode(@Url String url, @Query("sc") String sc, @Query("phone") String phone, @Query("type") String type);

        // pwd and token go in the form body, not the URL.
        @FormUrlEncoded
        @POST
        Observable<BaseBean> requestVerifyCode(@Url String url, @Query("sc") String sc, @Query("phone") String phone, @Query("type") String type, @Field("pwd") String pwd, @Field("token") String token);
    }

    /**
     * Stores values in a store named "VerifyCodeHandler". Keys are "pushTime" plus the type.
     */
    private static void putCache(String key, Object value) {
        SPCache2.put(BaseApp.mContext, "VerifyCodeHandler", key, value);
    }

    /**
     * Returns defaultObject when the key is absent. The constructor relies on getting a Long back,
     * because it casts the result to long.
     */
    private static Object getCache(String key, Object defaultObject) {
        return SPCache2.get(BaseApp.mContext, "VerifyCodeHandler", key, defaultObject);
    }
}
