/*
 * Groups CutMeatPrintItemBean rows under one product name, with a group quantity and selection
 * flag.
 */
package com.welvinex.app.tzxmdb.bean;

import java.util.List;

/**
 * @description 生猪分割打印列表对象
 */
public class PrintBean {
    public String productName;
    public int quantity;
    public List<CutMeatPrintItemBean> list;
    public boolean isChecked;
}
