/*
 * Dispatches method calls arriving from the Flutter side to native Android work: permission
 * prompts, image conversion and code detection plugins, Bluetooth printing, media scanning, the
 * capture screen and process exit. Every call is first registered with MethodHandleProxy under its
 * method name, and a refused registration is answered with "-1" at once. Plugin cases answer
 * nothing here and only pass the call arguments in a Bundle, while the cases handled inline answer
 * through the proxy. Helpers rotate, re-encode and save bitmaps and read
 * EXIF rotation.
 */
package com.welvinex.app.tzxmdb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.zxing.android.CaptureActivity;
import com.welvinex.app.tzxmdb.plugin.CodePlugin;
import com.welvinex.app.tzxmdb.plugin.ConnectPlugin;
import com.welvinex.app.tzxmdb.plugin.FileSavePlugin;
import com.welvinex.app.tzxmdb.plugin.HandQrPlugin;
import com.welvinex.app.tzxmdb.plugin.HandSavePlugin;
import com.welvinex.app.tzxmdb.plugin.MethodHandleProxy;
import com.welvinex.app.tzxmdb.plugin.OcrSavePlugin;
import com.welvinex.app.tzxmdb.plugin.PermissionsPlugin;
import com.welvinex.app.tzxmdb.plugin.PrinterPlugin;
import com.welvinex.app.tzxmdb.plugin.QrSavePlugin;
import com.welvinex.app.tzxmdb.plugin.SoundPlugin;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class FlutterMethodRouter implements MethodChannel.MethodCallHandler {
    public static final String FLUTTER_CHANNEL = "com.welvinex.tool.dev/rzt";
    private final String TAG = FlutterMethodRouter.class.getSimpleName();
    private Activity mActivity = null;
    private MethodChannel.Result mResult = null;

    public FlutterMethodRouter(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String method = call.method;
        Log.i(TAG, ">>>>>receive method = " + method);
        // When the proxy refuses the Result for this method name, the call is answered "-1" and no
        // case runs. The caller then sees "-1" instead of the real outcome.
        boolean pass = MethodHandleProxy.getInstance().setResult(method, result);
        if (!pass) {
            result.success(MethodHandleProxy.CODE_RESULT_DUPLICATE);
            Log.i(TAG, "发生了重复调用 = " + method);
            return;
        }
        Bundle mBundle;
        switch (method) {
            case "photoInfoKey":
                // The image at path is rotated a quarter turn counterclockwise and written back
                // over the same file as JPEG at quality 100. A path that can't be decoded, or a
                // failed write, is answered "0".
                Bitmap base = BitmapFactory.decodeFile(call.argument("path"));
                @SuppressLint("WrongThread") Bitmap rotatedBitmap = base == null ? null : rotateImg(base, -90);
                // Success is reported once, through the proxy entry registered above.
                if (saveBitmap(rotatedBitmap, call.argument("path")))
                    MethodHandleProxy.getInstance().resultSuccess("photoInfoKey", MethodHandleProxy.CODE_RESULT_SUCCESS);
                else
                    MethodHandleProxy.getInstance().resultFail("photoInfoKey");
                break;
            case "convertImageToPng":
                // Each conversion case builds a new plugin bound to the Activity and passes the
                // raw Flutter arguments under "arguments". The result is not answered in this
                // method, and arguments that are not Serializable make the cast throw
                // ClassCastException.
                mBundle = new Bundle();
                FileSavePlugin fileSavePlugin = new FileSavePlugin(mActivity);
                mBundle.putSerializable("arguments", call.arguments());
                fileSavePlugin.handleMethod(method, mBundle);
                break;
            case "convertHandImage":
                HandSavePlugin handPlugin = new HandSavePlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putSerializable("arguments", call.arguments());
                handPlugin.handleMethod(method, mBundle);
                break;
            case "convertImageQr":
                QrSavePlugin qrPlugin = new QrSavePlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putSerializable("arguments", call.arguments());
                qrPlugin.handleMethod(method, mBundle);
                break;
            case "convertImageOcr":
                OcrSavePlugin ocrPlugin = new OcrSavePlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putSerializable("arguments", call.arguments());
                ocrPlugin.handleMethod(method, mBundle);
                break;

            case "photoAlibumpermissions":
                // The permission cases share PermissionsPlugin and differ only by the "permission"
                // string. For blue_permission and requestStoragePermission that string differs
                // from the method name.
                PermissionsPlugin photoAlibumPermissionsplugin = new PermissionsPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("permission", "photoAlibumpermissions");
                photoAlibumPermissionsplugin.handleMethod(method, mBundle);
                break;
            case "blue_permission":
                PermissionsPlugin bluepermissionplugin = new PermissionsPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("permission", "bluetoothermissions");
                bluepermissionplugin.handleMethod(method, mBundle);
                break;
            case "camerapermissions":
                PermissionsPlugin cameraPlugin = new PermissionsPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("permission", "camerapermissions");
                cameraPlugin.handleMethod(method, mBundle);
                break;
            case "camerapermissionsOnly":
                PermissionsPlugin cameraOnlyPlugin = new PermissionsPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("permission", "camerapermissionsOnly");
                cameraOnlyPlugin.handleMethod(method, mBundle);
                break;
            case "requestStoragePermission":
                // The unchecked cast assumes the arguments arrive as a map; anything else throws
                // ClassCastException before the plugin is created.
                HashMap<String, String> map = call.arguments();
                PermissionsPlugin storagePreplugin = new PermissionsPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("permission", "storepermissions");
                mBundle.putSerializable("arguments", map);
                storagePreplugin.handleMethod(method, mBundle);
                break;
            case "detectQRImageByQR":
                HashMap<String, String> map2 = call.arguments();
                // One CodePlugin class serves both QR and OCR detection, selected by the "type"
                // value "qr" or "ocr".
                CodePlugin codePlugin = new CodePlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("type", "qr");
                mBundle.putSerializable("arguments", map2);
                codePlugin.handleMethod(method, mBundle);
                break;
            case "detectQRImageHandByQR":
                HandQrPlugin handQrPlugin = new HandQrPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putSerializable("arguments", call.arguments());
                handQrPlugin.handleMethod(method, mBundle);
                break;
            case "detectQRImageByOCR":
                HashMap<String, String> map3 = call.arguments();
                CodePlugin codePlugin2 = new CodePlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putString("type", "ocr");
                mBundle.putSerializable("arguments", map3);
                codePlugin2.handleMethod(method, mBundle);
                break;
            case "goCapture":
                // Opens CaptureActivity with the call arguments as the "data_map" extra; nothing
                // answers the result here.
                Intent mIntent = new Intent(mActivity, CaptureActivity.class);
                mIntent.putExtra("data_map", (HashMap) call.arguments());
                mActivity.startActivity(mIntent);
                break;
            case "playSound":
                // The sound plugin gets an empty Bundle, so the call arguments are ignored.
                SoundPlugin soundPlugin = new SoundPlugin(mActivity);
                mBundle = new Bundle();
                soundPlugin.handleMethod(method, mBundle);
                break;
            case "blue_printer":
                // Print content travels under "print_content" and the connect target below under
                // "mac_uuid", both as the raw call arguments.
                PrinterPlugin printerPlugin = new PrinterPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putSerializable("print_content", call.arguments());
                printerPlugin.handleMethod(method, mBundle);
                break;
            case "blue_connect":
                ConnectPlugin connectPlugin = new ConnectPlugin(mActivity);
                mBundle = new Bundle();
                mBundle.putSerializable("mac_uuid", call.arguments());
                connectPlugin.handleMethod(method, mBundle);
                break;
            case "savePhotoKey":
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // A missing "path" argument makes toString throw NullPointerException. The file
                // URI is then handed to the media scanner by broadcast.
                Uri uri = Uri.fromFile(new File(call.argument("path").toString()));
                scanIntent.setData(uri);
                mActivity.sendBroadcast(scanIntent);
                mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                MethodHandleProxy.getInstance().resultSuccess("savePhotoKey", MethodHandleProxy.CODE_RESULT_SUCCESS);
                break;
            case "exitApp":
                // System.exit(0) ends the process right after finish, so the result is never
                // answered and the break is never reached.
                mActivity.finish();
                System.exit(0);
                break;
            default:
                // Unknown names get notImplemented even though their Result was already registered
                // with the proxy above.
                result.notImplemented();
                break;
        }
    }

    //压缩后图片大小上限，单位KB
    private static final int SIZE = 500;

    /**
     * Maps the EXIF orientation to clockwise degrees 90, 180 or 270. Mirrored orientations, a
     * missing tag, an empty path and any read error all give 0.
     */
    public int imgDegree(String imgpath) {
        try {
            if (TextUtils.isEmpty(imgpath)) {
                return 0;
            }
            ExifInterface exifInterface = new ExifInterface(imgpath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A negative angle turns counterclockwise and a positive one clockwise, and quarter turns swap
     * the dimensions, so a 4000x3000 bitmap comes back 3000x4000. The filter flag smooths
     * resampling, and the rotated copy is returned.
     */
    public Bitmap rotateImg(Bitmap bitmap, int rotate) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        compressImage(bitmap);
        return bitmap;
    }

    /**
     * Creates or overwrites the file at path as JPEG at quality 100 and returns compress's result.
     * Null arguments or an exception while opening or writing give false, and the stream is closed
     * in every case.
     */
    public boolean saveBitmap(Bitmap bitmap, String path) {
        if (null != bitmap && null != path) {
            OutputStream os = null;
            boolean b = false;
            File file = new File(path);
            try {
                os = new FileOutputStream(file);
                b = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return b;
        } else {
            return false;
        }
    }

    /**
     * Encodes at quality 100, then re-encodes at 90, 80 and so on until the size in whole KB is at
     * most SIZE. Integer division means 513000 bytes counts as 500 KB and stops the loop. The last
     * encoding is decoded into a new bitmap.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        int options = 90;
        while (baos.toByteArray().length / 1024 > SIZE) {  //循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//按当前质量options压缩
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
    }
}
