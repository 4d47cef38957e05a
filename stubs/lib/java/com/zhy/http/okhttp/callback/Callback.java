// Stand-in for okhttputils' Callback (not served): parses the response off the main thread, then answers on it.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    /**
     * Called on the calling thread before the request is sent.
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * Called on the main thread after onResponse or onError.
     */
    public void onAfter(int id) {
    }

    /**
     * Runs on the network thread with a successful (2xx) response; a throw goes to onError.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
