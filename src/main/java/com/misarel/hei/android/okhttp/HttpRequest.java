/*
 * Sends requests on one shared OkHttp client with a 15-second connect timeout and a 30-second read
 * timeout. POST builds a form body and headers from Parameter maps and reduces the outcome to a
 * body string or an exception for a ResponseListener. GET hands the raw OkHttp callback to the
 * caller.
 */
package com.misarel.hei.android.okhttp;

import android.content.Context;

import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asynchronous requests on one OkHttp client. Listeners run on OkHttp's threads.
 */
public class HttpRequest {
    private static final String TAG = "[HttpRequest] ";
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Posts form as a form-encoded body, with header as request headers.
     */
    public static void POST(Context context, String url, Parameter header, Parameter form, final ResponseListener listener) {
        // A null form still yields an empty form body, so the request is always a POST.
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.getParams().entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (header != null) {
            for (Map.Entry<String, String> entry : header.getParams().entrySet()) {
                // header replaces any earlier value with the same name, so each Parameter key
                // sends exactly one header.
                request.header(entry.getKey(), entry.getValue());
            }
        }
        HeLog.d(TAG + "POST " + url);
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResponse(null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Any HTTP status, error statuses included, counts as a response here: the
                    // listener gets the body text with a null reason and must judge the status
                    // itself.
                    listener.onResponse(response.body().string(), null);
                } catch (IOException e) {
                    listener.onResponse(null, e);
                } finally {
                    // Closing in finally releases the connection even when reading the body fails.
                    response.close();
                }
            }
        });
    }

    /**
     * Gets url; the callback reads the response as it streams in.
     */
    public static void GET(Context context, String url, Callback callback) {
        HeLog.d(TAG + "GET " + url);
        // The caller's callback owns the Response and must close it or its body.
        client.newCall(new Request.Builder().url(url).build()).enqueue(callback);
    }
}
