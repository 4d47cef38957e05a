/*
 * One decode attempt inside a statistics record: method, result, decoded text, the remote path of
 * its image and the scan time. Public and @Expose so that GSONUtils and ParamUtils write it.
 */
package com.google.zxing.bean;

import com.google.gson.annotations.Expose;

public class DecodeCollects {
    @Expose
    public String decodeMethod;
    @Expose
    public String decodeResult;
    @Expose
    public String decodeTrace;
    @Expose
    public String imgPath;
    @Expose
    public String scanTime;

    public DecodeCollects(String decodeMethod, String decodeResult, String decodeTrace, String imgPath, String scanTime) {
        this.decodeMethod = decodeMethod;
        this.decodeResult = decodeResult;
        this.decodeTrace = decodeTrace;
        this.imgPath = imgPath;
        this.scanTime = scanTime;
    }
}
