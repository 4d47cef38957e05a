/*
 * Screen measurements: the height of the system navigation bar.
 */
package com.welvinex.app.tzxmdb.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * Looks up the system "navigation_bar_height" dimension; returns 0 when it is not found.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }
}
