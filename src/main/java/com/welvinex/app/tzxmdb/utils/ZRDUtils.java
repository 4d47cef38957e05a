/*
 * Makes the session ids that name a scan screen launch and its saved images.
 */
package com.welvinex.app.tzxmdb.utils;

import java.util.UUID;

public class ZRDUtils {

    /**
     * A new random UUID without dashes on every call.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
