/*
 * Handles the Bluetooth connect call. It reads a MAC address from the Bundle, closes any open
 * DeviceConnFactoryManager port, builds a new manager for that address and opens the port on a
 * ThreadPool task. The outcome goes back through the MethodHandleProxy singleton under the
 * incoming method name.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvinex.app.tzxmdb.utils.ThreadPool;

import java.util.HashMap;

/**
 * 连接蓝牙
 */
public class ConnectPlugin implements MethodHandleProxy.MethodHandler{
    private Activity mActivity = null;
    /**
     * Overwritten on every call, so with overlapping calls a result could be reported under the
     * later name.
     */
    private String mMethodName = "";
    private MethodHandleProxy mMethodHandleProxy = null;
    private ThreadPool threadPool;
    /**
     * Bundle key for a serializable HashMap whose mac entry holds the address string.
     */
    public final static String KEY_MAC = "mac_uuid";

    public ConnectPlugin(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMethod(String methodName, Bundle data) {
        mMethodName = methodName;
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        try {
            // A missing Bundle fails at once, before the proxy is used any further.
            if (null == data) {
                mMethodHandleProxy.resultFail(mMethodName);
                return;
            }
            String macAddress = "";
            // A value of another type throws ClassCastException and ends in the catch, which
            // reports failure.
            HashMap macUUIDMap = (HashMap) data.getSerializable(KEY_MAC);
            if (macUUIDMap != null && macUUIDMap.containsKey("mac")) {
                macAddress = (String) macUUIDMap.get("mac");
            }
            if (TextUtils.isEmpty(macAddress)) {
                mMethodHandleProxy.resultFail(mMethodName);
            } else {
                // The old port is closed before the new manager is built, so its reader stops
                // before the connection is replaced.
                closePort();
                new DeviceConnFactoryManager.Build()
                        .setConnectMethod(DeviceConnFactoryManager.CONN_METHOD.BLUETOOTH)
                        .setMacAddress(macAddress)
                        .build();
                threadPool = ThreadPool.getInstantiation();
                // openPort runs on a pool thread, off the calling thread.
                threadPool.addTask(() -> {
                    //打开端口
                    DeviceConnFactoryManager.getDeviceConnFactoryManager().openPort();
                });
                // Success is reported as soon as the task is queued, before openPort runs, so it
                // means the connection was started, not that it succeeded.
                mMethodHandleProxy.resultSuccess(mMethodName,"");
            }
        } catch (Exception exception) {
            mMethodHandleProxy.resultFail(mMethodName);
        }
    }

    /**
     * 关闭连接
     */
    private void closePort() {
        // Both checks are needed. After a close, mPort is null, so a second call does nothing.
        if (DeviceConnFactoryManager.getDeviceConnFactoryManager() != null &&
                DeviceConnFactoryManager.getDeviceConnFactoryManager().mPort != null) {
            // The reader is cancelled before the port closes, and the port reference is then
            // cleared.
            DeviceConnFactoryManager.getDeviceConnFactoryManager().reader.cancel();
            DeviceConnFactoryManager.getDeviceConnFactoryManager().mPort.closePort();
            DeviceConnFactoryManager.getDeviceConnFactoryManager().mPort = null;
        }
    }
}
