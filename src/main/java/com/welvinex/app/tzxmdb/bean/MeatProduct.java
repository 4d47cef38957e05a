package com.welvinex.app.tzxmdb.bean;

import java.util.List;

/**
 * Data holder for one product line with total weight, count and detail entries, plus isExpand and
 * isCheck flags.
 */
public class MeatProduct {
    public String productName;
    public double weight;
    public int num;
    public List<MeatDtoDetail> detailDtos;
    public boolean isExpand;
    public boolean isCheck;
    public String sHouseName;

}
