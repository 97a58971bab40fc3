package com.vector.update_app.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import cn.galdetix.abase.network.http.ServerUrlInterceptor;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for the update_app http manager (library not served): the version check and the apk download over
 * OkHttp, pointed at this machine by ServerUrlInterceptor when the system property server.url is set. Callbacks
 * come on the main thread.
 */
public class UpdateAppHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new ServerUrlInterceptor()).build();
    private final Handler main = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    public interface FileCallback {
        /**
         * Reports a whole percent from 0 to 100. update_app's HttpManager.FileCallback gets
         * onProgress(float progress, long total) instead, and also has onBefore, which is called
         * before the download starts.
         */
        void onProgress(int percent);

        void onResponse(File file);

        void onError(String error);
    }

    /** post: the params as a form POST; else as the query of a GET. */
    public void asyncRequest(boolean post, String url, Map<String, String> params, Callback callback) {
        // One method serves both GET and POST through the post flag, where update_app's
        // HttpManager has separate asyncGet and asyncPost methods.
        Request.Builder request = new Request.Builder();
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            request.url(url).post(form.build());
        } else {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.addQueryParameter(e.getKey(), e.getValue());
            }
            request.url(query.build());
        }
        CLIENT.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                main.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onResponse(body);
                    } else {
                        callback.onError("HTTP " + response.code());
                    }
                });
            }
        });
    }

    /** Downloads url into file (its folders made as needed), reporting the percent done. */
    public void download(String url, File file, FileCallback callback) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onError(e.toString()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    file.getParentFile().mkdirs();
                    long total = body.contentLength(), done = 0;
                    int shown = -1;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != shown) {
                                shown = percent;
                                main.post(() -> callback.onProgress(percent));
                            }
                        }
                    }
                    main.post(() -> callback.onResponse(file));
                } catch (IOException e) {
                    file.delete();
                    main.post(() -> callback.onError(e.toString()));
                }
            }
        });
    }
}
