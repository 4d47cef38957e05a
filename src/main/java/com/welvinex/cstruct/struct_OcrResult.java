/*
 * One OCR text region as the native matcher reads it: the text, the four corner points flattened
 * to x0,y0,x1,y1,x2,y2,x3,y3, and the recognition score.
 */
package com.welvinex.cstruct;

import java.util.Arrays;

public class struct_OcrResult {
    private String text;
    private int[] point;
    private float score;

    public void setText(String text) {
        this.text = text;
    }

    public void setPoint(int[] point) {
        this.point = point;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "struct_OcrResult{text=" + text + ", point=" + Arrays.toString(point) + ", score=" + score + "}";
    }
}
