/*
 * Keeps one pending Flutter MethodChannel.Result per method name, so that a plugin working on
 * another thread can answer it later. Callers register with setResult. Then one of resultSuccess,
 * resultFail or resultDuplicate sends a single reply and removes the entry, so each registration
 * is answered at most once.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.os.Bundle;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class MethodHandleProxy {
    private final String TAG = "MethodHandleProxy";

    public static final String KEY_PARAM_METHOD_NAME = "methodName";

    public static final String CODE_RESULT_SUCCESS = "1";
    public static final String CODE_RESULT_FAIL = "0";
    public static final String CODE_RESULT_DUPLICATE = "-1";

    private static MethodHandleProxy instance;

    private MethodChannel.Result mResult = null;
    private Bundle mData = null;

    // 使用Map避免方法重复调用，支持多方法同时调用的情况
    private Map<String, MethodChannel.Result> mMapResult;

    public MethodHandleProxy() {
        mMapResult = new HashMap<>();
    }

    public interface MethodHandler {
        void handleMethod(String methodName, Bundle data);
    }

    /**
     * Lazily creates the shared instance; it is synchronized so concurrent first calls get the
     * same object.
     */
    public static synchronized MethodHandleProxy getInstance() {
        if (instance == null) {
            instance = new MethodHandleProxy();
        }
        return instance;
    }

    private MethodChannel.Result getResult(String method) {
        return mMapResult.get(method);
    }

    /**
     * 将method作为key对应的MethodChannel添加到map中
     *
     * @param result
     * @return 是否添加成功（已存在相同key则不用重复添加了）
     */
    public boolean setResult(String method, MethodChannel.Result result) {
        // A second registration for a name that is still pending is refused and returns false,
        // keeping the first Result.
        if (mMapResult.containsKey(method)) {
            return false;
        }
        mMapResult.put(method, result);
        return true;
    }

    /**
     * Does nothing if no Result is pending for the name, for example after a reply was already
     * sent.
     */
    public synchronized void resultSuccess(String method, Object attach) {
        Log.d(TAG, String.format("method = %s: result success!", method));
        MethodChannel.Result r = getResult(method);
        if (r != null) {
            r.success(attach);
            mMapResult.remove(method);
        }
    }

    public synchronized void resultFail(String method) {
        Log.d(TAG, String.format("method = %s: result failure!", method));
        MethodChannel.Result r = getResult(method);
        if (r != null) {
            // Failure is still delivered through success(), carrying the string code "0" rather
            // than a channel error.
            r.success(CODE_RESULT_FAIL);
            mMapResult.remove(method);
        }
    }

    public synchronized void resultDuplicate(String method) {
        Log.d(TAG, String.format("method = %s: result duplicate!", method));
        MethodChannel.Result r = getResult(method);
        if (r != null) {
            r.success(CODE_RESULT_DUPLICATE);
            mMapResult.remove(method);
        }
    }

}
