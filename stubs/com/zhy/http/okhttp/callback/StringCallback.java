/*
 * Stand-in for okhttputils' StringCallback (com.zhy:okhttputils is not served): the answer's
 * body as a string, or the error, delivered on the main thread by OkHttpUtils.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * Unlike okhttputils' StringCallback, this has no onBefore, onAfter or parseNetworkResponse.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
