/*
 * Offers the update that the Flutter side passed in (requestStoragePermission): a dialog shows the
 * version and notes; with forceFlag "1" it has no button to decline and cannot be cancelled. The
 * user's choice answers the call, "1" for the update and "0" for later. The update downloads the
 * APK from url with okhttp3 (the app's client) into the app's folder on external storage and then starts its install.
 */
package com.welvinex.app.tzxmdb.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.plugin.MethodHandleProxy;
import com.welvinex.app.tzxmdb.plugin.RouteMap;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The constructor only stores the activity and the offer, so nothing is shown until checkUpdate
 * runs. The positive button answers the call and then downloads on OkHttp's thread. The finished
 * file is handed back to the UI thread for install.
 */
public class UpdateManager {
    private final String TAG = UpdateManager.class.getSimpleName();

    private final Activity mActivity;
    private final ApkVersionBean mVersionBean;

    public UpdateManager(Activity activity, ApkVersionBean versionBean) {
        mActivity = activity;
        mVersionBean = versionBean;
    }

    public void checkUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.DialogStyle);
        builder.setTitle("发现新版本 " + mVersionBean.getVersion());
        builder.setMessage(mVersionBean.getNotes());
        // Back and outside touches do not dismiss the dialog, so only a button press closes it.
        builder.setCancelable(false);
        builder.setPositiveButton("立即更新", (dialog, which) -> {
            // The call is answered before the download starts, so Flutter learns the choice
            // whether or not the download later succeeds.
            MethodHandleProxy.getInstance().resultSuccess(RouteMap.CHANNEL_METHOD_RequestStore, MethodHandleProxy.CODE_RESULT_SUCCESS);
            downloadApk();
        });
        // 强制更新时不提供取消
        if (!"1".equals(mVersionBean.getForceFlag())) {
            // "1".equals also copes with a null forceFlag, which like "0" keeps the decline
            // button.
            builder.setNegativeButton("以后再说", (dialog, which) ->
                    MethodHandleProxy.getInstance().resultFail(RouteMap.CHANNEL_METHOD_RequestStore));
        }
        builder.create().show();
    }

    private void downloadApk() {
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tzxmdb");
        // The mkdirs result is not checked; if the folder is missing, FileOutputStream throws and
        // the copy goes to onFailure.
        dir.mkdirs();
        // Named by version, e.g. 202403051408 gives tzxmdb_202403051408.apk; a second download of
        // the same version overwrites it.
        final File apk = new File(dir, "tzxmdb_" + mVersionBean.getVersion() + ".apk");
        Request request = new Request.Builder().url(mVersionBean.getUrl()).build();
        // enqueue calls back off the main thread, which is why the toast and the install are
        // posted with runOnUiThread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed", e);
                mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed to free the connection before an error such as "HTTP 404"
                    // goes down the same failure path and toast.
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // try-with-resources closes the body stream and the file even when the copy
                // throws.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // Install starts only after the whole body was written without error.
                mActivity.runOnUiThread(() -> installApk(apk));
            }
        });
    }

    private void installApk(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N a file Uri handed to another app throws FileUriExposedException, so a
        // FileProvider content Uri with a read grant is used; its authority must match the
        // provider in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start as its own task from this context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
