/*
 * Turns one prepared BaseRequestBean into a Retrofit call. It gathers the URL params and the
 * non-empty protocol headers from the request, then picks the BaseService method that matches the
 * METHOD value. For POST and PUT it chooses between one body and a multipart list by how many
 * bodies the request carries. The returned Observable is cold and subscribes on the io scheduler,
 * so nothing is sent until the caller subscribes, and the caller chooses where results are
 * observed.
 */
package cn.galdetix.abase.mvp2.model.base;

import android.text.TextUtils;

import cn.galdetix.abase.common.BaseRequestBean;
import cn.galdetix.abase.mvp2.contract.base.BaseContract;
import cn.galdetix.abase.network.http.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Sends what BasePresenter.encrypt prepared: the URL params with "params" (the encrypted or plain request JSON, when
 * no body target is set) as query, or as form fields for the UrlEncoded methods; the bodies of
 * BaseRequestBean.bodys(); and the headers the server needs to read it: "encryptAk" (the AES key RSA-encrypted with
 * the server public key, or "aprk" for a plain JSON payload), "fengGong" ("No" when AESUtils rather than AESUtils2
 * encrypted it) and "encryptField" (where the reply carries its encrypted data).
 */
public class BaseModel implements BaseContract.Model {

    @Override
    public void clear() {
        // Nothing is held here; the presenter's RxManager unsubscribes running calls.
    }

    @Override
    public Observable<Response<ResponseBody>> request(BaseService.METHOD method, BaseRequestBean request, String url) {
        // The proxy comes from HttpHelper, which builds its Retrofit instance once and creates a
        // new proxy from it on every call.
        BaseService service = HttpHelper.getService(BaseService.class);
        Map<String, Object> params = request.getAllUrlParams();
        // A fresh map per request, so headers of one request never reach the next.
        Map<String, String> headers = new HashMap<>();
        putHeader(headers, "encryptAk", request.getEncryptAk());
        putHeader(headers, "fengGong", request.getFengGong());
        putHeader(headers, "encryptField", request.getEncryptField());
        Observable<Response<ResponseBody>> observable;
        // GET and DELETE send params as the query string; the two UrlEncoded methods send the same
        // map as form fields and carry no other body.
        switch (method) {
            case GET:
                observable = service.get(url, params, headers);
                break;
            case DELETE:
                observable = service.delete(url, params, headers);
                break;
            case POST_UrlEncoded:
                observable = service.postUrlEncoded(url, params, headers);
                break;
            case PUT_UrlEncoded:
                observable = service.putUrlEncoded(url, params, headers);
                break;
            // Reached only by POST and PUT; any METHOD not equal to POST is sent as PUT here.
            default:
                boolean post = method == BaseService.METHOD.POST;
                List<RequestBody> bodys = request.bodys();
                // Two or more bodies become parts of one multipart request, each wrapped without
                // part headers, in the order bodys() returns them.
                if (bodys.size() > 1) {
                    List<MultipartBody.Part> parts = new ArrayList<>();
                    for (RequestBody body : bodys) {
                        parts.add(MultipartBody.Part.create(body));
                    }
                    observable = post ? service.postParts(url, params, headers, parts) : service.putParts(url, params, headers, parts);
                } else {
                    // With no body, an empty body with no media type is sent so the @Body argument
                    // is never null; a POST with only params goes out with Content-Length 0.
                    RequestBody body = bodys.isEmpty() ? RequestBody.create(null, new byte[0]) : bodys.get(0);
                    observable = post ? service.post(url, params, headers, body) : service.put(url, params, headers, body);
                }
        }
        // Only the subscription thread is set here; observeOn is left to the caller.
        return observable.subscribeOn(Schedulers.io());
    }

    /**
     * Null or empty values are skipped, so an absent protocol header is left out rather than sent
     * blank.
     */
    private static void putHeader(Map<String, String> headers, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            headers.put(name, value);
        }
    }
}
