/*
 * Decides whether a decoded text is a start or end trace code, the code that ends the trace code
 * scan pages.
 */
package com.welvinex.app.tzxmdb.utils;

import android.text.TextUtils;

public class NumericConvertUtils {

    /**
     * True when the text is a trace code as RegularUtils checks it: a goods code (checkNum) or a
     * scanned trace link (checkNet). The pages that ask (pageType 1, 2 and 7) all take the same
     * forms, so pageType does not change the answer.
     */
    public static boolean parseTraceCode(String code, int pageType) {
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        return RegularUtils.checkNum(code) || RegularUtils.checkNet(code);
    }
}
