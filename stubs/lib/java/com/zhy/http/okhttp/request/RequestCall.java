// Stand-in for okhttputils' RequestCall (not served): sends one built request through OkHttpUtils' client.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private long writeTimeOut;

    public RequestCall(Request request) {
        this.request = request;
    }

    public RequestCall writeTimeOut(long writeTimeOut) {
        this.writeTimeOut = writeTimeOut;
        return this;
    }

    /**
     * Enqueues the request; a transport failure, a non-2xx status or a parse error reaches
     * onError, a parsed body reaches onResponse, both on the main thread.
     */
    public <T> void execute(final Callback<T> callback) {
        // The id is always 0 here, where okhttputils takes it from the builder's id(...).
        final int id = 0;
        callback.onBefore(request, id);
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (writeTimeOut > 0) {
            client = client.newBuilder().writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS).build();
        }
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                OkHttpUtils.getInstance().sendFailResultCallback(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response code: " + response.code());
                    }
                    T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.getInstance().sendSuccessResultCallback(result, callback, id);
                } catch (Exception e) {
                    OkHttpUtils.getInstance().sendFailResultCallback(call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }
}
