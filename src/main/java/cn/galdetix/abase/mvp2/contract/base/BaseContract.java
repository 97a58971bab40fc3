/*
 * Second-generation contracts: the presenter runs a request through the model, which returns the
 * raw Retrofit response, and sends the result to a per-call success callback rather than to a
 * single View.start. The method-named presenter overloads differ only in HTTP method and body
 * form, in whether a bean class to parse into is given, and in whether an error callback is given.
 * request takes the method explicitly.
 */
package cn.galdetix.abase.mvp2.contract.base;

import cn.galdetix.abase.common.BaseDataBean;
import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.common.ErrorInfo;
import cn.galdetix.abase.mvp2.model.base.BaseService;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;

/**
 * Base contract of the second MVP generation. A request names its own success view (SView) and,
 * optionally, its error view (EView); without an EView the failure message goes to View.error.
 */
public interface BaseContract {

    interface View {
        void error(String errorMessage);

        void start(Object response);

        /**
         * Called when a request has finished.
         */
        void complete(Object response);
    }

    /**
     * Unlike the first generation, the model performs the request itself and has its own clear.
     */
    interface Model {
        void clear();

        /**
         * Returns the raw Response<ResponseBody>, so the status code and headers, such as the AES
         * key header, can be read before the body is parsed.
         */
        Observable<Response<ResponseBody>> request(BaseService.METHOD method, BaseRequestBean request, String url);
    }

    interface Presenter {
        void clear();

        void start(Object response);

        <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, SView view);

        <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, SView view, EView errorView);

        <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, Class<B> clazz, SView view);

        <B extends BaseDataBean> void getRequest(BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);

        <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, SView view);

        <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, SView view, EView errorView);

        <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, Class<B> clazz, SView view);

        <B extends BaseDataBean> void postRequest(BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);

        <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, SView view);

        <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, SView view, EView errorView);

        <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, SView view);

        <B extends BaseDataBean> void postUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);

        <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, SView view);

        <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, SView view, EView errorView);

        <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, Class<B> clazz, SView view);

        <B extends BaseDataBean> void putRequest(BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);

        <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, SView view);

        <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, SView view, EView errorView);

        <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, SView view);

        <B extends BaseDataBean> void putUrlEncoded(BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);

        <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, SView view);

        <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, SView view, EView errorView);

        <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, Class<B> clazz, SView view);

        <B extends BaseDataBean> void deleteRequest(BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);

        <B extends BaseDataBean> void request(BaseService.METHOD method, BaseRequestBean request, String url, Class<B> clazz, SView view, EView errorView);
    }

    /**
     * Implemented by lambdas (onSuccess) or anonymous classes overriding onSuccess; the presenter
     * calls success.
     */
    interface SView<T> {
        void onSuccess(T data);

        /**
         * The presenter calls success rather than onSuccess, so an implementation can override
         * success to act before or instead of onSuccess.
         */
        default void success(T data) {
            onSuccess(data);
        }
    }

    interface EView {
        /**
         * Receives the whole ErrorInfo, code included, whereas View.error receives only the
         * message.
         */
        void error(ErrorInfo errorInfo);
    }

    /**
     * An EView that receives the error without the warning snackbar.
     */
    interface ENoTipsView extends EView {
    }

    /**
     * An EView written as onError.
     */
    interface SubError extends EView {
        /**
         * A lambda can target SubError through onError alone, because error has a default.
         */
        void onError(ErrorInfo errorInfo);

        @Override
        default void error(ErrorInfo errorInfo) {
            // Forwards to onError, so the presenter only needs to know EView.
            onError(errorInfo);
        }
    }
}
