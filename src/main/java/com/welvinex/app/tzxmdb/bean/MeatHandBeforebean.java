package com.welvinex.app.tzxmdb.bean;

import java.util.List;

/**
 * Data holder for an order: trace code, dates, weights and houses, with the products listed in
 * productDtos.
 */
public class MeatHandBeforebean {
    public String orderNo;
    public String orderDate;
    public String traceCode;
    public String productName;
    public String productDate;
    public double weight;
    public int signId;
    public int signType;
    public String preHouseId;
    public int hasExpire;
    public String expireMsg;
    public String preHouseName;
    public String sHouseName;
    /**
     * Each product in turn holds its own detail entries.
     */
    public List<MeatProduct> productDtos;
}
