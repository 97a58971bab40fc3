/*
 * Holds the shared presenter logic for MVP screens: a weakly held view, a model and an RxManager
 * of request subscriptions. Every typed request helper calls request(), which on a worker thread
 * runs encrypt() on the bean, compresses form-data images, then sends through the model and passes
 * the raw response to BaseTestSubscriber. That subscriber parses the envelope for the bean's
 * interface type, decrypts when needed with the private key encrypt() stored, and calls the
 * success view or error(). error() turns exceptions into messages and codes for the view; clear()
 * releases model, subscriptions and view so late callbacks are dropped.
 */
package cn.galdetix.abase.mvp2.presenter.base;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import cn.galdetix.abase.BaseApp;
import cn.galdetix.abase.common.BaseBeanTest;
import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.common.ErrorInfo;
import cn.galdetix.abase.common.FromDataBean;
import cn.galdetix.abase.common.RxManager;
import cn.galdetix.abase.common.UserHelper;
import cn.galdetix.abase.common.luban.Luban;
import cn.galdetix.abase.event.EventLogout;
import cn.galdetix.abase.exception.DecryptionFailedException;
import cn.galdetix.abase.exception.EncryptionFailedException;
import cn.galdetix.abase.exception.ErrorMsgException;
import cn.galdetix.abase.log.ALog;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.mvp2.model.base.BaseModel;
import cn.galdetix.abase.mvp2.model.base.BaseService;
import cn.galdetix.abase.mvp2.view.base.BaseFragment;
import cn.galdetix.abase.network.http.BaseResponse;
import cn.galdetix.abase.utils.AESUtils;
import cn.galdetix.abase.utils.AESUtils2;
import cn.galdetix.abase.utils.RSAUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import retrofit2.Response;
import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Generic over the view and model contracts, but the tip helpers and request() cast the view to
 * BaseFragment, so those need a BaseFragment view. The inner subscriber classes are non-static so
 * they can call start(), complete() and error() on the enclosing presenter.
 */
@SuppressWarnings("unchecked")
public class BasePresenter<V extends BaseContract.View, M extends BaseContract.Model> implements BaseContract.Presenter {
    private final String TAG = BasePresenter.class.getSimpleName();

    /**
     * Held weakly so a pending request does not keep a destroyed view alive; getView() returns
     * null once the view is collected or clear() has run.
     */
    public Reference<V> mViewReference;
    public M mModel;
    /**
     * Collects the request subscriptions; request() adds each network call here so clear() can
     * drop them together.
     */
    public RxManager mRxManager = new RxManager();

    /**
     * createModel() is called from this constructor, before a subclass's own field initializers
     * run, so an override must not depend on subclass fields.
     */
    public BasePresenter(V mView) {
        setView(mView);
        this.mModel = createModel();
    }

    public void setView(V view) {
        mViewReference = new WeakReference<>(view);
    }

    @SuppressWarnings("unchecked")
    public V getView() {
        return mViewReference == null ? null : mViewReference.get();
    }

    /**
     * Both tip helpers first hide the loading indicator, then show a snackbar on the fragment's
     * root view; they assume the attached view is a BaseFragment and is still present.
     */
    public void showSuccessTips(@NonNull String msg) {
        ((BaseFragment) getView()).dismissLoading();
        DialogHelper.successSnackbar(((BaseFragment) getView()).getView(), msg);
    }

    public void showWarningTips(@NonNull String msg) {
        ((BaseFragment) getView()).dismissLoading();
        DialogHelper.warningSnackbar(((BaseFragment) getView()).getView(), msg);
    }

    /**
     * True only while a view was set and has been neither collected nor cleared; error(), start()
     * and complete() check it before touching the view.
     */
    @UiThread
    public boolean isViewAttached() {
        return mViewReference != null && mViewReference.get() != null;
    }

    /**
     * The default model is a plain BaseModel cast to M; subclasses with their own model type
     * override this or call setModel() later.
     */
    @NonNull
    protected M createModel() {
        return (M) new BaseModel();
    }

    public void setModel(@NonNull M mModel) {
        this.mModel = mModel;
    }

    /**
     * Call when the view goes away. Clearing the model and subscriptions stops in-flight work, and
     * nulling the view reference makes isViewAttached() false so any callback that still arrives
     * is dropped.
     */
    @Override
    @UiThread
    public void clear() {
        if (mModel != null) {
            mModel.clear();
            // Nulled so request() sees the model is gone and stops before sending.
            mModel = null;
        }
        if (mRxManager != null) {
            // The RxManager itself is kept, so the mRxManager null check in request() does not
            // stop later calls; the null model does.
            mRxManager.clear();
        }
        if (mViewReference != null) {
            mViewReference.clear();
            mViewReference = null;
        }
    }

    /**
     * Without an errorView the failure reaches only the view's own error(String) handler.
     */
    public void error(Throwable e) {
        error(e, null);
    }

    /**
     * Maps the throwable to a message and code: code starts at -1 and is replaced only by an
     * HttpException's status or an ErrorMsgException's own code. A 500 response gives code 500
     * with message 网络异常：500, while a timeout keeps -1. Nothing happens when the view is detached,
     * not even logging.
     */
    public void error(Throwable e, BaseContract.EView errorView) {
        if (isViewAttached()) {
            String message;
            int code = -1;
            if (e == null) {
                message = "数据异常";
            } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
                message = "无法找到网络";
            } else if (e instanceof HttpException) {
                code = ((HttpException) e).code();
                message = "网络异常：" + code;
            } else if (e instanceof SocketTimeoutException) {//服务器忙、服务器响应时间
                message = "网络繁忙";
            } else if (e instanceof JSONException) {
                message = "解析异常";
            } else if (e instanceof EncryptionFailedException) {
                message = "编码失败";
            } else if (e instanceof DecryptionFailedException) {
                message = "解码失败";
            } else if (e instanceof ErrorMsgException) {//主动回调
                code = ((ErrorMsgException) e).code;
                message = ((ErrorMsgException) e).msg;
            } else {
                message = "数据异常";
            }

            // With an errorView the failure goes there as an ErrorInfo, plus a warning snackbar
            // unless it is an ENoTipsView; otherwise the plain view receives only the message.
            if (errorView != null) {
                if (!(errorView instanceof BaseContract.ENoTipsView)) {
                    showWarningTips(message);
                }
                errorView.error(new ErrorInfo(message, code));
            } else {
                getView().error(message);
            }

            // A null throwable still produced a message above but has nothing to log.
            if (e != null) {
                e.printStackTrace();
                ALog.e(TAG, e);
                ALog.e(TAG, "Message:" + e.getMessage());
            }
        }
    }

    /**
     * The response argument is ignored; the view always receives an empty string.
     */
    @Override
    public void start(Object response) {
        if (isViewAttached()) {
            getView().start("");
        }
    }

    /**
     * Called from the subscribers' onCompleted, so it runs after onNext has been handled; a stream
     * that ends in onError does not reach it.
     */
    public void complete() {
        if (isViewAttached()) {
            getView().complete("");
        }
    }

    /**
     * The get, post, put and delete helpers below only fix the METHOD value and fill defaults:
     * BaseDataBean as the result class when none is given, and a null errorView, which sends
     * failures to the view's plain error handler.
     */
    @Override
    public <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, BaseContract.SView view) {
        request(BaseService.METHOD.GET, request, url, BaseDataBean.class, view, null);
    }

    @Override
    public <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.GET, request, url, BaseDataBean.class, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view) {
        request(BaseService.METHOD.GET, request, url, clazz, view, null);
    }

    @Override
    public <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.GET, request, url, clazz, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, BaseContract.SView view) {
        request(BaseService.METHOD.POST, request, url, BaseDataBean.class, view, null);
    }

    @Override
    public <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.POST, request, url, BaseDataBean.class, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view) {
        request(BaseService.METHOD.POST, request, url, clazz, view, null);
    }

    @Override
    public <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.POST, request, url, clazz, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, BaseContract.SView view) {
        request(BaseService.METHOD.POST_UrlEncoded, request, url, BaseDataBean.class, view, null);
    }

    @Override
    public <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.POST_UrlEncoded, request, url, BaseDataBean.class, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view) {
        request(BaseService.METHOD.POST_UrlEncoded, request, url, clazz, view, null);
    }

    @Override
    public <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.POST_UrlEncoded, request, url, clazz, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, BaseContract.SView view) {
        request(BaseService.METHOD.PUT, request, url, BaseDataBean.class, view, null);
    }

    @Override
    public <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.PUT, request, url, BaseDataBean.class, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view) {
        request(BaseService.METHOD.PUT, request, url, clazz, view, null);
    }

    @Override
    public <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.PUT, request, url, clazz, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, BaseContract.SView view) {
        request(BaseService.METHOD.PUT_UrlEncoded, request, url, BaseDataBean.class, view, null);
    }

    @Override
    public <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.PUT_UrlEncoded, request, url, BaseDataBean.class, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view) {
        request(BaseService.METHOD.PUT_UrlEncoded, request, url, clazz, view, null);
    }

    @Override
    public <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.PUT_UrlEncoded, request, url, clazz, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, BaseContract.SView view) {
        request(BaseService.METHOD.DELETE, request, url, BaseDataBean.class, view, null);
    }

    @Override
    public <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.DELETE, request, url, BaseDataBean.class, view, errorView);
    }

    @Override
    public <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view) {
        request(BaseService.METHOD.DELETE, request, url, clazz, view, null);
    }

    @Override
    public <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        request(BaseService.METHOD.DELETE, request, url, clazz, view, errorView);
    }

    /**
     * Runs on a new thread for each call. The bean is encrypted in place first, so when the
     * subscriber is built its prk, encrypt field, fengGong value and server key type hold what
     * encrypt() left; if encrypt() fails, the error is already reported and nothing is sent.
     */
    @Override
    public <B extends BaseDataBean> void request(BaseService.METHOD method, BaseRequestBean request, String url, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
        new Thread(() -> {
            //GBK加密
            if (!encrypt(request, errorView))
                return;
            // clear() may run while this thread or the compression is pending. These checks,
            // repeated in the callback, stop the request once the model or RxManager has been
            // released; the view is read once, so a cleared one stops it too.
            if (mRxManager == null) {
                return;
            }
            if (mModel == null) {
                return;
            }
            // Its context is what the image compressor needs.
            BaseFragment fragment = (BaseFragment) getView();
            if (fragment == null) {
                return;
            }
            //1、压缩上传图片

            Luban.get(fragment.getContext())
                    .loadFromData(request.getFromDataParams())     //传人要压缩的图片列表
                    .putGear(3)      //设定压缩档次
                    .asFromDataList()       //异步压缩并返回图片集合。FromDataBean
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())

                    .subscribe(bs -> {
                        if (mRxManager == null) {
                            return;
                        }
                        if (mModel == null) {
                            return;
                        }
                        // Added to the RxManager so clear() can drop it. The fengGong flag is
                        // recomputed from the bean: encrypt() leaves fengGong null on the
                        // AESUtils2 path and sets No on the AESUtils path, so isEmpty gives true
                        // and false respectively, matching the key used.
                        mRxManager.add(mModel.request(method, request, url)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseTestSubscriber<Response, B>(request.getInterfaceType(), request.getEncryptField(), request.getPrk(), TextUtils.isEmpty(request.getFengGong()), request.getServerPukType(), clazz, view, errorView) {
                                }));
                    });

        }).start();
    }

    //编码
    protected boolean encrypt(BaseRequestBean request, BaseContract.EView errorView) {
        // Returns true when the bean is ready to send. Transport fields are saved and set to null
        // before serialization so they stay out of the JSON body, since Gson skips null fields by
        // default, then restored at the end whichever branch ran.
        try {
            //备份：url 和 raw 和 fromData
            //请求中的参数，不参与加密
            Map urlParams = request.getUrlParams();
            request.setUrlParams(null);
            String rawParam = request.getRawParam();
            request.setRawParam(null);
            List<FromDataBean> fromDataParams = request.getFromDataParams();
            request.setFromDataParams(null);
            String bodyFormDataName = request.getBodyFormDataName();
            request.setBodyFormDataName(null);
            String bodyRawName = request.getBodyRawName();
            request.setBodyRawName(null);
            int requestTag = request.getRequestTag();
            request.setRequestTag(null);
            int interfaceType = request.getInterfaceType();
            request.setInterfaceType(null);
            // A missing server key type becomes 0, which selects the default server public key
            // below and is written back as 0.
            int serverPukType = 0;
            if (request.getServerPukType() == null) {
                serverPukType = 0;
            } else {
                serverPukType = request.getServerPukType();
            }
            request.setServerPukType(null);

            // Only a new-style AGL interface without the notEncrypt marker is encrypted. Otherwise
            // new-style and AGL_OTHER interfaces get their JSON written to the body as it is, with
            // the fixed markers aprk and prk; the prk marker makes BaseTestSubscriber read the
            // response without decryption. Any other interface type only has its fields restored.
            if (request.getNotEncrypt() != null || interfaceType != BaseRequestBean.INTERFACE_TYPE_AGL_NEW) {//不需要加密的接口，或者interfaceType不是0的时候不加密。
                if (interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_NEW || interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_OTHER) {
                    request.setNotEncrypt(null);
                    request.toGBK_Encrypt(new Gson().toJson(request), bodyFormDataName, bodyRawName);
                    request.setEncryptAk("aprk");
                    request.setPrk("prk");
                }
            } else {
                // An empty encrypt field falls back to ENCRYPT_FIELD_DATA; it is nulled during
                // serialization and set again afterwards so the subscriber can read it.
                String encryptField;
                if (TextUtils.isEmpty(request.getEncryptField())) {
                    encryptField = BaseRequestBean.ENCRYPT_FIELD_DATA;
                } else {
                    encryptField = request.getEncryptField();
                }

                request.setEncryptField(null);

                // An empty fengGong value selects AESUtils2 for both key and cipher; a non-empty
                // one selects AESUtils and is replaced with No below.
                boolean fengGong = TextUtils.isEmpty(request.getFengGong());
                request.setFengGong(null);
                //生成rsa密钥对
                Map<String, Object> keyMap = RSAUtils.genKeyPair();
                //从map中得到公钥、私钥
                String puk = RSAUtils.getPublicKey(keyMap);
                // A fresh RSA pair for each request: the public key travels inside the encrypted
                // JSON, and the private key is kept on the bean for decrypting this request's
                // response.
                String prk = RSAUtils.getPrivateKey(keyMap);
                //生成aes密钥
                String ak = fengGong ? AESUtils2.getKey() : AESUtils.getKey();
                //设置公钥
                request.setPuk(puk);
                // Serialized after setPuk and after the transport fields were nulled, so the
                // encrypted payload holds the remaining non-null fields, including the public key.
                String paramsJson = new Gson().toJson(request);
                ALog.e("Params Json: " + paramsJson);
                if (fengGong) {
                    String encryptData = AESUtils2.encrypt(paramsJson, ak);
                    request.toGBK_Encrypt(encryptData, bodyFormDataName, bodyRawName);
                } else {
                    String encryptData = AESUtils.encrypt(paramsJson, ak);
                    request.toGBK_Encrypt(encryptData, bodyFormDataName, bodyRawName);
                    request.setFengGong("No");
                }
                //根据serverPukType选择服务器公钥加密aes密钥，生成EncryptAk，并设置
                if (serverPukType == 1) {
                    // The AES key is encrypted with the server public key chosen by serverPukType:
                    // 1, 3 and 4 each pick their own key, any other value the default one.
                    request.setEncryptAk(RSAUtils.getEncryptAkBySpukYsqgj(ak));
                } else if (serverPukType == 3) {
                    request.setEncryptAk(RSAUtils.getEncryptAkBySpukYtc(ak));
                } else if (serverPukType == 4) {
                    request.setEncryptAk(RSAUtils.getEncryptAkBySpukYsq2(ak));
                } else {
                    request.setEncryptAk(RSAUtils.getEncryptAkBySpukYsq(ak));
                }
                request.setEncryptField(encryptField);
                request.setPrk(prk);//存储之后服务器返回的时候使用
            }

            // Restored after either branch so the model still sees URL params, raw body, form
            // data, names and tags when it builds the request.
            request.setUrlParams(urlParams);
            request.setRawParam(rawParam);
            request.setFromDataParams(fromDataParams);
            request.setBodyFormDataName(bodyFormDataName);
            request.setBodyRawName(bodyRawName);
            request.setRequestTag(requestTag);
            request.setInterfaceType(interfaceType);
            request.setServerPukType(serverPukType);
            return true;
        } catch (Exception e) {
            // encrypt() runs on request()'s own thread; error() touches views, so it runs on the
            // main thread.
            Observable.just(new EncryptionFailedException()).observeOn(AndroidSchedulers.mainThread()).subscribe(ex -> error(ex, errorView));
            // False makes request() return before any network call.
            return false;
        }
    }

    //解码，在BaseTestSubscriber里面实现

    public abstract class RxSubscriber<T> extends Subscriber<T> {
        /**
         * Subclasses implement _onNext; start() fires on subscribe, errors go to the view's plain
         * error handler, and onCompleted does nothing, so complete() is not called.
         */
        @Override
        public void onStart() {
            super.onStart();
            start("");
        }

        @Override
        public void onNext(T t) {
            _onNext(t);
        }

        public abstract void _onNext(T t);

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            error(e);
        }
    }

    /**
     * Reads a raw Response as a list: a non-200 HTTP status becomes an HttpException, otherwise
     * the body is parsed as a BaseBeanTest envelope and getDatas(clazz) goes to success(); parse
     * and success failures both go to error(). It does not call start().
     */
    public abstract class RxSubscriberList2<T extends Response, B> extends Subscriber<T> {

        private Class clazz;
        private String prk;

        public RxSubscriberList2(String prk, Class clazz) {
            this.prk = prk;
            this.clazz = clazz;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onNext(T t) {
            if (t.code() != 200) {
                error(new HttpException(t));
                return;
            }
            try {
                ResponseBody body = (ResponseBody) t.body();
                byte[] bytes = body.bytes();
                String beanJs = new String(bytes);
                BaseBeanTest bean = new Gson().fromJson(beanJs, BaseBeanTest.class);
                try {
                    success(bean.getDatas(clazz));
                } catch (Exception e) {
                    error(e);
                }

            } catch (Exception e) {
                error(e);
            }
        }

        public abstract void success(List<B> list);

        @Override
        public void onCompleted() {
            complete();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            error(e);
        }
    }

    /**
     * For BaseResponse streams: a successful response goes to onSuccess, code 123 is only logged,
     * and any other response sends its message to the view's error handler.
     */
    public abstract class BaseOld2Subscriber<T extends BaseResponse> extends Subscriber<T> {
        @Override
        public void onStart() {
            super.onStart();
            start("");
        }

        public abstract void onSuccess(T response);

        @Override
        public void onNext(T response) {
            if (response.isSuccessful()) {
                onSuccess(response);
            } else if (response.getCode() == 123) {
                Logger.e(TAG, "123");
            } else {
                Logger.e(TAG, "非200");
                getView().error(response.getMessage());
            }
        }

        @Override
        public void onCompleted() {
            complete();
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            error(e);
        }
    }

    /**
     * Used by request() for every call. Holds the decryption context captured from the encrypted
     * bean plus the result type; onStart does not call start(), while onCompleted calls
     * complete().
     */
    public abstract class BaseTestSubscriber<T extends Response, B extends BaseDataBean> extends Subscriber<T> {

        private String encryptField;
        private String prk;
        private boolean fengGong;
        private int serverPukType;
        private Type type;
        private BaseContract.SView view;
        private BaseContract.EView errorView;
        private int interfaceType;

        /**
         * clazz is kept as a Type so Gson can build B from JSON; prk is the private key encrypt()
         * saved, or the prk marker for unencrypted calls.
         */
        public BaseTestSubscriber(int interfaceType, String encryptField, String prk, boolean fengGong, int serverPukType, Class<B> clazz, BaseContract.SView view, BaseContract.EView errorView) {
            this.interfaceType = interfaceType;
            this.encryptField = encryptField;
            this.prk = prk;//解密用的私钥
            this.fengGong = fengGong;
            this.serverPukType = serverPukType;
            this.type = clazz;
            this.view = view;
            this.errorView = errorView;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onNext(T t) {
            // A non-200 HTTP status is reported with that status as code, before the body is read.
            if (t.code() != 200) {
                error(new HttpException(t), errorView);
                return;
            }
            try {
                ResponseBody body = (ResponseBody) t.body();
                byte[] bytes = body.bytes();
                String beanJs = new String(bytes);
                BaseBeanTest bean = null;
                B data = null;

                // An interface type matching none of the four branches keeps these defaults and
                // ends in the final else as an ErrorMsgException with code 0.
                int code = 0;
                String msg = "没找到请求类型";
                // Each interface type has its own envelope: OTHER parses straight into B with no
                // code, AGL_OLD takes code and message from data.getOther(), AGL_NEW parses a
                // BaseBeanTest whose payload is decoded later, and AGL_OTHER reads them from B
                // itself.
                if (interfaceType == BaseRequestBean.INTERFACE_TYPE_OTHER) {
                    data = new Gson().fromJson(beanJs, type);
                } else if (interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_OLD) {
                    data = new Gson().fromJson(beanJs, type);
                    code = data.getOther().getCode();
                    msg = data.getOther().getMessage();
                } else if (interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_NEW) {
                    bean = new Gson().fromJson(beanJs, BaseBeanTest.class);
                    code = bean.getCode();
                    msg = bean.getMsg();
                } else if (interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_OTHER) {
                    data = new Gson().fromJson(beanJs, type);
                    code = data.getCode();
                    msg = data.getMessage();
                }

                // OTHER responses reach success without any code check.
                if (interfaceType == BaseRequestBean.INTERFACE_TYPE_OTHER) {
                    view.success(data);
                } else if (code == 200 && (interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_OLD || interfaceType == BaseRequestBean.INTERFACE_TYPE_AGL_OTHER)) {
                    data.setMsg(msg);
                    view.success(data);
                } else if (code == 200) {
                    try {
                        // The prk marker means encrypt() sent plaintext, so the payload is read
                        // without a key. Otherwise the response AES key comes from a header:
                        // Server-AESKey on the AESUtils2 path, using the Ytc reader when
                        // serverPukType is 3 or the encrypt field is ENCRYPT_FIELD_DATA_E_D, and
                        // Client-AESKey on the AESUtils path.
                        if (TextUtils.equals(prk, "prk")) {
                            data = (B) bean.getData(type);
                        } else {
                            if (fengGong) {
                                if (serverPukType == 3 || TextUtils.equals(encryptField, BaseRequestBean.ENCRYPT_FIELD_DATA_E_D)) {
                                    data = (B) bean.getDataFengGongYtc(prk, t.headers().get("Server-AESKey"), type);
                                } else {
                                    data = (B) bean.getDataFengGong(prk, t.headers().get("Server-AESKey"), type);
                                }
                            } else {
                                data = (B) bean.getData(prk, t.headers().get("Client-AESKey"), type);
                            }
                        }

                        // An empty payload becomes an empty B built from {} so the view still gets
                        // an object carrying code, message, power and page info; a null power list
                        // becomes an empty list.
                        if (data == null) {
                            data = new Gson().fromJson("{}", type);
                        }

                        data.setPower(bean.getPower() == null ? new ArrayList<>() : bean.getPower());
                        data.setPageInfo(bean.getPageInfo());
                        data.setCode(code);
                        data.setMsg(msg);

                        view.success(data);
                    } catch (Exception e) {
                        error(e, errorView);
                    }
                } else if (code == 204) {
                    // 204 means success with no content: the view gets an empty B with the code
                    // and message.
                    data = new Gson().fromJson("{}", type);
                    data.setCode(code);
                    data.setMsg(msg);
                    view.success(data);
                } else if (code == 401 || code == 123) {
                    // 401 and 123 end the session: the login screen is opened by its intent action
                    // from the application context, which needs FLAG_ACTIVITY_NEW_TASK, the stored
                    // user is cleared, EventLogout is posted, and the failure is still reported
                    // through error().
                    Intent intent = new Intent("com.aglhz.cxsh.LoginActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    BaseApp.mContext.startActivity(intent);
                    UserHelper.clear();
                    EventBus.getDefault().post(new EventLogout());
                    error(new ErrorMsgException(msg, code), errorView);
                } else {
                    // Any other code, such as 500 in the envelope, becomes an ErrorMsgException so
                    // error() shows the server's message with that code.
                    error(new ErrorMsgException(msg, code), errorView);
                }
            } catch (Exception e) {//字节异常  bytes解析Json异常
                error(e, errorView);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Transport failures such as timeouts or unknown hosts arrive here and are mapped by
            // error(); complete() is not called for them.
            error(e, errorView);
        }

        @Override
        public void onCompleted() {
            complete();
        }
    }

}
