/*
 * Base callback that reads an HTTP body as a string and parses it with fastjson into a ResultBean
 * whose result has the subclass's type argument. onResponse then sends a respCode equal to
 * RESULT_OK to onResponseSuccess and any other code to onResponseFail, while transport failures go
 * to onResponseError.
 */
package com.welvinex.app.tzxmdb.base;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zhy.http.okhttp.callback.Callback;
import com.welvinex.app.tzxmdb.bean.ResultBean;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallBack<T> extends Callback<ResultBean<T>> {
    @Override
    public ResultBean<T> parseNetworkResponse(Response response, int id) throws Exception {
        // The body can be read only once, so the string is both logged and parsed.
        String result = response.body().string();
        Log.d("retrofitResult", result);
        // getType(0) supplies the concrete T; for an anonymous new ResponseCallBack<UserBean>(){}
        // this is UserBean.
        TypeReference<ResultBean<T>> typeReference = new TypeReference<ResultBean<T>>(getType(0)) {
        };
        return JSONObject.parseObject(result, typeReference);
    }

    /**
     * The direct superclass must be a parameterized ResponseCallBack. A subclass of a subclass
     * fails the cast with ClassCastException.
     */
    protected Type getType(int index) {
        Type superClass = getClass().getGenericSuperclass();
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return parameterized.getActualTypeArguments()[index];
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onResponseError(e, id);
        Log.d("retrofitResult", e.toString());
    }

    @Override
    public void onResponse(ResultBean<T> response, int id) {
        try {
            // For example, respCode 1000006 fails the equality test and reaches onResponseFail
            // together with respMsg.
            if (!TextUtils.isEmpty(response.respCode) && response.respCode.equals(ResultBean.RESULT_OK)) {
                onResponseSuccess(response.result, id);
            } else {
                onResponseFail(response.respMsg, response.respCode);
            }
        } catch (Exception e) {
            onResponseException(response, id);
        }
    }

    protected abstract void onResponseError(Exception e, int id);

    protected abstract void onResponseFail(String errMsg, String errCode);

    protected abstract void onResponseSuccess(T data, int id);

    protected abstract void onResponseException(ResultBean result, int id);
}
