/*
 * Stand-in for okhttputils (com.zhy:okhttputils), which no reachable registry serves: only the
 * members this project calls, over okhttp3. A form POST runs on OkHttp's threads and its answer
 * (or error) is delivered on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

    private static OkHttpClient okHttpClient = new OkHttpClient();

    public static void initClient(OkHttpClient client) {
        okHttpClient = client;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class PostFormBuilder {
        private String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParams(String key, String value) {
            form.add(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).post(form.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;
        private final OkHttpClient.Builder client = okHttpClient.newBuilder();

        RequestCall(Request request) {
            this.request = request;
        }

        public RequestCall connTimeOut(long millis) {
            client.connectTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public RequestCall writeTimeOut(long millis) {
            client.writeTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        public RequestCall readTimeOut(long millis) {
            client.readTimeout(millis, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * The callback never gets onBefore or onAfter calls, unlike okhttputils, whose Callback is
         * told before the request starts and after it ends.
         */
        public void execute(final StringCallback callback) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            client.build().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The id is always 0 here, because this builder has no id() setter;
                            // okhttputils passes the id set on its request builder.
                            callback.onError(call, e, 0);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("request failed, response code: " + response.code());
                        }
                        final String body = response.body().string();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(body, 0);
                            }
                        });
                    } catch (IOException e) {
                        onFailure(call, e);
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
