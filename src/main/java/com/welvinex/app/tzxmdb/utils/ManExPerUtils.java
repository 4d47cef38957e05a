/*
 * Checks for all-files storage access on API 30 and later and, when it is missing, asks the user
 * to grant it in the system settings screen; below API 30, access is reported as granted without
 * any check.
 */
package com.welvinex.app.tzxmdb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.welvinex.app.tzxmdb.R;

public class ManExPerUtils {
    public static boolean gtSdk30() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Returns false while the dialog is showing, so callers need to check again after the user
     * comes back from settings.
     */
    public static boolean isManager(Context mContext) {
        if (gtSdk30()) {
            if(Environment.isExternalStorageManager()){
                return true;
            }else {
                getManager(mContext);
            }
        } else {
            return true;
        }
        return false;
    }

    public static void getManager(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setPositiveButton("确认", null);
        builder.setTitle("缺少必要权限");
        builder.setMessage("Android 11 需要授予所有文件的管理权限");
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is set after show because getButton returns null before the dialog is
        // shown; it opens this package's all-files access screen with request code 153, and the
        // cast requires the context to be an Activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.parse("package:" + context.getPackageName());
            intent.setData(uri);
            ((Activity) context).startActivityForResult(intent, 153);
        });
    }
}
