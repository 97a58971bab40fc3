/*
 * Holds the view weakly so that a destroyed fragment can be collected while requests still run. It
 * creates its model once in the constructor through createModel and tracks subscriptions in
 * mRxManager. error maps a Throwable to a user message and logs it; clear cancels everything and
 * drops both references.
 */
package cn.galdetix.abase.mvp.presenter.base;

import android.support.annotation.NonNull;

import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.abase.common.RxManager;
import cn.galdetix.abase.log.ALog;
import cn.galdetix.abase.mvp.contract.base.BaseContract;
import cn.galdetix.abase.mvp.model.base.BaseModel;
import cn.galdetix.abase.mvp.view.base.BaseFragment;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

/**
 * First-generation presenter: subclasses subscribe to their model and add the subscription to
 * mRxManager; failures end in error(Throwable), which hands a message to View.error.
 */
@SuppressWarnings("unchecked")
public class BasePresenter<V extends BaseContract.View, M extends BaseContract.Model> implements BaseContract.Presenter {
    private final String TAG = BasePresenter.class.getSimpleName();
    public Reference<V> mViewReference;
    public M mModel;
    public RxManager mRxManager = new RxManager();

    public BasePresenter(V mView) {
        mViewReference = new WeakReference<>(mView);
        // Runs inside the constructor, before the subclass's own field initializers.
        mModel = createModel();
    }

    public V getView() {
        return mViewReference == null ? null : mViewReference.get();
    }

    @NonNull
    protected M createModel() {
        return (M) new BaseModel();
    }

    /**
     * The view must be an attached BaseFragment.
     */
    public void showWarningTips(String msg) {
        ((BaseFragment) getView()).dismissLoading();
        DialogHelper.warningSnackbar(((BaseFragment) getView()).getView(), msg);
    }

    public void error(Throwable e) {
        // A view that was already collected or cleared means the failure is dropped and nothing is
        // logged.
        if (getView() == null) {
            return;
        }
        String message;
        // Checked from specific network causes down to a general fallback; for example, an HTTP
        // 500 gives the network message with 500 appended.
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            message = "无法找到网络";
        } else if (e instanceof HttpException) {
            message = "网络异常：" + ((HttpException) e).code();
        } else if (e instanceof SocketTimeoutException) {
            message = "网络繁忙";
        } else if (e instanceof JSONException) {
            message = "解析异常";
        } else {
            message = "数据异常";
        }
        getView().error(message);
        if (e != null) {
            ALog.e(TAG, e);
        }
    }

    @Override
    public void clear() {
        mRxManager.clear();
        mModel = null;
        // Clearing the reference makes getView return null, so late callbacks stop at error's
        // early return.
        mViewReference.clear();
    }
}
