/*
 * Statistics record of one scan screen session, sent as JSON by GSONUtils (in the result map) and
 * by ParamUtils (to batchSaveScanCollect). Every field is public and @Expose, in the order of the
 * constructor's arguments.
 */
package com.google.zxing.bean;

import com.google.gson.annotations.Expose;

import java.util.List;

public class BatchScanCollectReqVO {
    @Expose
    public String appName;
    @Expose
    public List<DecodeCollects> decodeCollects;
    @Expose
    public String decodeCount;
    @Expose
    public String scanTime;
    @Expose
    public String decodeStatus;
    @Expose
    public String decodeStartTime;
    @Expose
    public String remark;
    @Expose
    public String extra;
    @Expose
    public String failReason;
    @Expose
    public String ocrCount;
    @Expose
    public String uuid;
    @Expose
    public String phoneBrand;
    @Expose
    public String phoneType;
    @Expose
    public String androidVersion;
    @Expose
    public String qrCount;
    @Expose
    public String verifyResult;
    @Expose
    public String scanResult;
    @Expose
    public String decodeMethod;
    @Expose
    public String decodeContent;
    @Expose
    public String decodeSeconds;
    @Expose
    public String platform;
    @Expose
    public String phone;
    @Expose
    public String slaughterhouseId;
    @Expose
    public String slaughterhouseName;
    @Expose
    public String appType;
    @Expose
    public String versionCode;
    @Expose
    public String versionName;
    @Expose
    public String noScan;

    /**
     * The 28 arguments are positional and 27 of them are Strings, so swapping two of them still
     * compiles and silently sends values under the wrong keys. Callers must follow the field order
     * above.
     */
    public BatchScanCollectReqVO(String appName,
                                 List<DecodeCollects> decodeCollects,
                                 String decodeCount,
                                 String scanTime,
                                 String decodeStatus,
                                 String decodeStartTime,
                                 String remark,
                                 String extra,
                                 String failReason,
                                 String ocrCount,
                                 String uuid,
                                 String phoneBrand,
                                 String phoneType,
                                 String androidVersion,
                                 String qrCount,
                                 String verifyResult,
                                 String scanResult,
                                 String decodeMethod,
                                 String decodeContent,
                                 String decodeSeconds,
                                 String platform,
                                 String phone,
                                 String slaughterhouseId,
                                 String slaughterhouseName,
                                 String appType,
                                 String versionCode,
                                 String versionName,
                                 String noScan) {
        this.appName = appName;
        // Stores the caller's list itself, not a copy.
        this.decodeCollects = decodeCollects;
        this.decodeCount = decodeCount;
        this.scanTime = scanTime;
        this.decodeStatus = decodeStatus;
        this.decodeStartTime = decodeStartTime;
        this.remark = remark;
        this.extra = extra;
        this.failReason = failReason;
        this.ocrCount = ocrCount;
        this.uuid = uuid;
        this.phoneBrand = phoneBrand;
        this.phoneType = phoneType;
        this.androidVersion = androidVersion;
        this.qrCount = qrCount;
        this.verifyResult = verifyResult;
        this.scanResult = scanResult;
        this.decodeMethod = decodeMethod;
        this.decodeContent = decodeContent;
        this.decodeSeconds = decodeSeconds;
        this.platform = platform;
        this.phone = phone;
        this.slaughterhouseId = slaughterhouseId;
        this.slaughterhouseName = slaughterhouseName;
        this.appType = appType;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.noScan = noScan;
    }
}
