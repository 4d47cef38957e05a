/*
 * Application subclass that keeps a static reference to itself and a shared, mutable list of
 * TempScanInfo results that any code holding the instance can read, add to, replace or clear.
 */
package com.welvinex.app.tzxmdb.base;

import com.google.zxing.bean.TempScanInfo;

import io.flutter.app.FlutterApplication;

import java.util.ArrayList;
import java.util.List;

public class AppManager extends FlutterApplication {
    private static AppManager instance;

    /**
     * Returns null until onCreate has run. The list is not synchronized, so all callers must use
     * it from one thread.
     */
    public static AppManager getInstance() {
        return instance;
    }

    private List<TempScanInfo> tempScanArr = new ArrayList<>();

    public List<TempScanInfo> getTempScanArr() {
        return tempScanArr;
    }

    /**
     * Replaces the list reference; a later clearTempScanArr empties whatever list was passed in.
     */
    public void setTempScanArr(List<TempScanInfo> tempScanArr) {
        this.tempScanArr = tempScanArr;
    }

    public void addTempScanArr(TempScanInfo scanInfo) {
        tempScanArr.add(scanInfo);
    }

    public void clearTempScanArr() {
        tempScanArr.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
