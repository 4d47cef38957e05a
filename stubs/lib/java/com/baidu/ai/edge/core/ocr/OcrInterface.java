// Stand-in for the Baidu EdgeBoard OCR engine (not served): the OCR call the app makes.
package com.baidu.ai.edge.core.ocr;

import android.graphics.Bitmap;

import java.util.List;

public interface OcrInterface {
    List<OcrResultModel> ocr(Bitmap bitmap, float confidence);
}
