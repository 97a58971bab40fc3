/*
 * Builds one shared Retrofit instance lazily on first use, with an OkHttp client that carries
 * ServerUrlInterceptor, and hands out service proxies from it.
 */
package cn.galdetix.abase.network.http;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit services (RxJava 1 + Gson). Every service method takes its full URL through @Url, so the
 * base URL only has to be valid.
 */
public class HttpHelper {
    private static final String BASE_URL = "https://m.server.example/";
    private static Retrofit retrofit;

    /**
     * synchronized so that concurrent first calls build only one instance; after that, every call
     * still creates a new proxy from the shared instance.
     */
    public static synchronized <T> T getService(Class<T> clazz) {
        if (retrofit == null) {
            // The interceptor runs on every request, so a server change takes effect without
            // rebuilding this client.
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new ServerUrlInterceptor())
                    .build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit.create(clazz);
    }
}
