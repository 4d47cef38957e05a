/*
 * Sends the user to the system page where this app's permissions are switched on by hand.
 */
package com.welvinex.app.tzxmdb.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtil {
    private final Activity mActivity;

    private PermissionUtil(Activity activity) {
        mActivity = activity;
    }

    public static PermissionUtil getInstance(Activity activity) {
        return new PermissionUtil(activity);
    }

    /**
     * Opens the app's details page in the system settings.
     */
    public void GoToSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
