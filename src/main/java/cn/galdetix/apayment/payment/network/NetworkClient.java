/*
 * Lazily builds the one OkHttpClient that Payment falls back to when no client was set.
 */
package cn.galdetix.apayment.payment.network;

import cn.galdetix.abase.network.http.ServerUrlInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetworkClient {
    private static OkHttpClient client;

    /**
     * One shared client for every payment request.
     */
    public static synchronized OkHttpClient okhttp() {
        // synchronized makes concurrent first calls build just one client; each timeout is 15
        // seconds.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new ServerUrlInterceptor())
                    .build();
        }
        return client;
    }
}
