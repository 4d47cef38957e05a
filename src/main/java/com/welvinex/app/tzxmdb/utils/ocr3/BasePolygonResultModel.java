/*
 * A recognised region: its index, the label text, the confidence and the polygon's corner points.
 */
package com.welvinex.app.tzxmdb.utils.ocr3;

import android.graphics.Point;

import java.util.List;

public class BasePolygonResultModel {
    private int index;
    private String label;
    private float confidence;
    private List<Point> points;

    public BasePolygonResultModel() {
    }

    public BasePolygonResultModel(int index, String label, float confidence, List<Point> points) {
        this.index = index;
        this.label = label;
        this.confidence = confidence;
        this.points = points;
    }
}
