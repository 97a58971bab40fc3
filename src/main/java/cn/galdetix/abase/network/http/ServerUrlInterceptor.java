/*
 * Rewrites where each outgoing request goes at the moment it is sent, based on a system property,
 * and leaves the method, headers and body untouched.
 */
package cn.galdetix.abase.network.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Points every request at the server named by the system property "server.url" (e.g. http://127.0.0.1:8089):
 * scheme, host and port are replaced, path and query stay. Unset, the URLs stay as the code writes them.
 */
public class ServerUrlInterceptor implements Interceptor {

    public ServerUrlInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Read on every request, so changing the property switches the server for all later calls.
        String serverUrl = System.getProperty("server.url");
        HttpUrl server = TextUtils.isEmpty(serverUrl) ? null : HttpUrl.parse(serverUrl);
        if (server != null) {
            HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
