/*
 * Declares one Retrofit endpoint per HTTP verb and body shape, each taking an absolute URL through
 * @Url, which replaces the base URL set in HttpHelper. The params map becomes the query string,
 * except in the FormUrlEncoded methods, where the same map becomes form fields. Headers come from
 * a map so that absent ones can simply be left out. Every method returns the raw Response of the
 * body, so the status code and the undecoded reply reach the caller without any converter running.
 */
package cn.galdetix.abase.mvp2.model.base;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The generic service BaseModel sends every mvp2 request through: the full URL, the URL (or form) params, the
 * protocol headers and the bodies BaseRequestBean prepared.
 */
public interface BaseService {

    /**
     * The verbs BaseModel switches on; the _UrlEncoded variants move the params from the query
     * string into a form body.
     */
    enum METHOD {
        GET, POST, POST_UrlEncoded, PUT, PUT_UrlEncoded, DELETE
    }

    @GET
    Observable<Response<ResponseBody>> get(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers);

    @DELETE
    Observable<Response<ResponseBody>> delete(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers);

    /**
     * The body is written as given, with its own content type; no converter touches it.
     */
    @POST
    Observable<Response<ResponseBody>> post(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    @PUT
    Observable<Response<ResponseBody>> put(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers, @Body RequestBody body);

    /**
     * Several bodies (e.g. the raw JSON and the form-data) go as the parts of one multipart request.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> postParts(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers, @Part List<MultipartBody.Part> parts);

    /**
     * The PUT counterpart of postParts: each part is written as given into one multipart/form-data
     * body.
     */
    @Multipart
    @PUT
    Observable<Response<ResponseBody>> putParts(@Url String url, @QueryMap Map<String, Object> params, @HeaderMap Map<String, String> headers, @Part List<MultipartBody.Part> parts);

    /**
     * Fields are URL-encoded into the body and no query string is added, so the params reach the
     * server only as form fields.
     */
    @FormUrlEncoded
    @POST
    Observable<Response<ResponseBody>> postUrlEncoded(@Url String url, @FieldMap Map<String, Object> fields, @HeaderMap Map<String, String> headers);

    /**
     * The PUT counterpart of postUrlEncoded, with the same form encoding.
     */
    @FormUrlEncoded
    @PUT
    Observable<Response<ResponseBody>> putUrlEncoded(@Url String url, @FieldMap Map<String, Object> fields, @HeaderMap Map<String, String> headers);
}
