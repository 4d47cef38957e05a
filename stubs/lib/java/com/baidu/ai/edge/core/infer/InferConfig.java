// Stand-in for the Baidu EdgeBoard OCR engine (not served): the model folder and thread count the app sets.
package com.baidu.ai.edge.core.infer;

import android.content.res.AssetManager;

public class InferConfig {
    private final AssetManager assetManager;
    private final String modelDir;
    private int thread = 1;

    public InferConfig(AssetManager assetManager, String modelDir) {
        this.assetManager = assetManager;
        this.modelDir = modelDir;
    }

    public void setThread(int thread) {
        this.thread = thread;
    }
}
