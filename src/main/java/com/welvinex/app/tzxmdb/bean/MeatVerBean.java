package com.welvinex.app.tzxmdb.bean;

/**
 * Data holder that pairs a houseId with a traceCode.
 */
public class MeatVerBean {
    public String houseId;
    public String traceCode;
}
