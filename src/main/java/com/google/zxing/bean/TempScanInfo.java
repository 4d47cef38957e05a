/*
 * One saved scan attempt: the file name of its image copy under Constant.TEMPSCAN_PATH and the
 * decode method, purpose, result, decoded text and time recorded with it. The fields are public
 * and marked @Expose so that GSONUtils can write and read the list of attempts.
 */
package com.google.zxing.bean;

import com.google.gson.annotations.Expose;

public class TempScanInfo {
    @Expose
    public String filename;
    @Expose
    public String decodeMethod;
    @Expose
    public String scanPurpose;
    @Expose
    public String decodeResult;
    @Expose
    public String decodeTrace;
    @Expose
    public String scanTime;

    public TempScanInfo(String filename, String decodeMethod, String scanPurpose, String decodeResult, String decodeTrace, String scanTime) {
        this.filename = filename;
        this.decodeMethod = decodeMethod;
        this.scanPurpose = scanPurpose;
        this.decodeResult = decodeResult;
        this.decodeTrace = decodeTrace;
        this.scanTime = scanTime;
    }

    public String getFilename() {
        return filename;
    }

    public String getDecodeMethod() {
        return decodeMethod;
    }

    public String getScanPurpose() {
        return scanPurpose;
    }

    public String getDecodeResult() {
        return decodeResult;
    }

    public String getDecodeTrace() {
        return decodeTrace;
    }

    public String getScanTime() {
        return scanTime;
    }
}
