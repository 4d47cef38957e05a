// Stand-in for the Baidu EdgeBoard OCR engine (not served): the thread count for inference.
package com.baidu.ai.edge.core.util;

public class Util {
    public static int getInferCores() {
        return Runtime.getRuntime().availableProcessors();
    }
}
