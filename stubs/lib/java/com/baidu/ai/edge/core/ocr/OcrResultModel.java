// Stand-in for the Baidu EdgeBoard OCR engine (not served): one recognised text region.
package com.baidu.ai.edge.core.ocr;

import android.graphics.Point;

import java.util.List;

public class OcrResultModel {
    private final String label;
    private final float confidence;
    private final List<Point> points;

    public OcrResultModel(String label, float confidence, List<Point> points) {
        this.label = label;
        this.confidence = confidence;
        this.points = points;
    }

    public String getLabel() {
        return label;
    }

    public float getConfidence() {
        return confidence;
    }

    public List<Point> getPoints() {
        return points;
    }
}
