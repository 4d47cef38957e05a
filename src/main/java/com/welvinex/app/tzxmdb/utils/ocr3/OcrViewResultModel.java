/*
 * Polygon result type that adds no state or behaviour to BasePolygonResultModel; both constructors
 * forward their arguments unchanged.
 */
package com.welvinex.app.tzxmdb.utils.ocr3;

import android.graphics.Point;

import java.util.List;

public class OcrViewResultModel extends BasePolygonResultModel {
    public OcrViewResultModel() {
        super();
    }

    public OcrViewResultModel(int index, String label, float confidence, List<Point> points) {
        super(index, label, confidence, points);
    }
}
