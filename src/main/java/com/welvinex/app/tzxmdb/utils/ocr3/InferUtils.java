/*
 * Lazily builds one shared InferManager, configured from the "infer" asset directory with the
 * thread count from Util.getInferCores(), and keeps it in a static field so every later caller
 * reuses it.
 */
package com.welvinex.app.tzxmdb.utils.ocr3;

import android.content.Context;

import com.baidu.ai.edge.core.infer.InferConfig;
import com.baidu.ai.edge.core.infer.InferManager;
import com.baidu.ai.edge.core.util.Util;

public class InferUtils {

    /**
     * Stays null until a construction succeeds; if the InferManager constructor throws, nothing is
     * assigned and the next call tries again.
     */
    static InferManager mInstance;

    public static InferManager getInstance(Context context) throws Exception {
        if (null == mInstance) {
            InferConfig config = new InferConfig(context.getAssets(), "infer");
            config.setThread(Util.getInferCores());
            mInstance = new InferManager(context, config, "XXXX-XXXX-XXXX-XXXX");
        }
        return mInstance;
    }

    /**
     * Same construction as getInstance without returning it, so calling this early makes later
     * getInstance calls return at once.
     */
    public static void initInfer(Context context) throws Exception {
        if (null == mInstance) {
            InferConfig config = new InferConfig(context.getAssets(), "infer");
            config.setThread(Util.getInferCores());
            mInstance = new InferManager(context, config, "XXXX-XXXX-XXXX-XXXX");
        }
    }
}
