/*
 * Data holder for one printable cut-meat production certificate row. It has public fields and no
 * behaviour.
 */
package com.welvinex.app.tzxmdb.bean;

/**
 * @description 分割生产检疫检验证明打印列表对象
 */
public class CutMeatPrintItemBean {
    public String id;
    public String productCertId;
    public String slaughterhouseName;
    public String orderNo;
    public String traceCode;
    public String productDate;
    public String unit;
    public double weight;
    public int isPrint;
    public String url;
    /**
     * Per-row selection flag, grouped through PrintBean.list.
     */
    public boolean isChecked;

}
