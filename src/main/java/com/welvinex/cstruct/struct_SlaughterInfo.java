/*
 * One house entry as the native matcher reads it: the house code to look for in the OCR text and
 * the highest number allowed after it.
 */
package com.welvinex.cstruct;

public class struct_SlaughterInfo {
    private int maxNum;
    private String tzcCode;

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setTzcCode(String tzcCode) {
        this.tzcCode = tzcCode;
    }

    @Override
    public String toString() {
        return "struct_SlaughterInfo{tzcCode=" + tzcCode + ", maxNum=" + maxNum + "}";
    }
}
