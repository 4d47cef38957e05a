package com.welvinex.app.tzxmdb.bean;

/**
 * Data holder for one meat entry under a MeatProduct, identified by meatId and traceCode.
 */
public class MeatDtoDetail {
    public int meatId;
    public String traceCode;
    public int category;
    public String productName;
    public String weight;
    public String signId;
    public String signDate;
    public boolean isCheck;

}
