package com.welvinex.app.tzxmdb.bean;

/**
 * Data holder for tzcCode with a maxNum count.
 */
public class OcrHouseBean {
    public String tzcCode;
    public int maxNum;
}
