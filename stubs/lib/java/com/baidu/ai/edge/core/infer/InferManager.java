// Stand-in for the Baidu EdgeBoard OCR engine (not served): its licence check refuses every serial, so no engine is ever made.
package com.baidu.ai.edge.core.infer;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.ai.edge.core.ocr.OcrInterface;
import com.baidu.ai.edge.core.ocr.OcrResultModel;

import java.util.List;

public class InferManager implements OcrInterface {

    /**
     * Checks the serial against the engine's licence before loading the model. No licence is
     * available for this stand-in, so the check always fails and the constructor throws.
     */
    public InferManager(Context context, InferConfig config, String serialNum) throws Exception {
        throw new Exception("OCR engine licence refused for serial " + serialNum);
    }

    @Override
    public List<OcrResultModel> ocr(Bitmap bitmap, float confidence) {
        throw new IllegalStateException("OCR engine is not licensed");
    }
}
