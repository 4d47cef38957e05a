/*
 * Builds a cropped image from camera YUV planes on a background thread. The planes are joined into
 * one NV21 buffer, encoded to JPEG, decoded, rotated 90 degrees, cropped to the requested
 * rectangle and saved through FileUtils. The saved path, or an empty string on any failure, goes
 * back through MethodHandleProxy on the UI thread.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.util.Log;

import com.welvinex.app.tzxmdb.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * 保存文件类
 */
public class FileSavePlugin implements MethodHandleProxy.MethodHandler {

    private final Activity mActivity;
    private MethodHandleProxy mMethodHandleProxy;

    public FileSavePlugin(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void handleMethod(String methodName, Bundle data) {
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        // A new thread runs per call. Results are posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // data must be non-null and hold an arguments map; otherwise the exception
                    // ends in the catch.
                    HashMap arguments = (HashMap) data.getSerializable("arguments");
                    byte[] imgBytes1 = (byte[]) arguments.get("imgData");
                    byte[] imgBytes2 = (byte[]) arguments.get("imgData2");
                    byte[] imgBytes3 = (byte[]) arguments.get("imgData3");
                    // The image sizes must arrive as Integer and x, y, width and height as Double;
                    // any other type throws ClassCastException.
                    int width = (int) arguments.get("imgWidth");
                    int height = (int) arguments.get("imgHeight");

                    double x = (Double) arguments.get("x");
                    double y = (Double) arguments.get("y");
                    double w = (Double) arguments.get("width");
                    double h = (Double) arguments.get("height");
                    // Each size equals the length of its array, because byte2Buffer wraps the
                    // whole array.
                    int sizeY = byte2Buffer(imgBytes1).remaining();
                    int sizeV = byte2Buffer(imgBytes3).remaining();
                    int sizeU = byte2Buffer(imgBytes2).remaining();
                    // 按 imgData、imgData3、imgData2 的顺序拼接为 NV21 数据
                    byte[] yuvData = new byte[sizeY + sizeV + sizeU];
                    byte2Buffer(imgBytes1).get(yuvData, 0, sizeY);
                    byte2Buffer(imgBytes3).get(yuvData, sizeY, sizeV);
                    byte2Buffer(imgBytes2).get(yuvData, sizeY + sizeV, sizeU);
                    // NV21 needs at least width*height*3/2 bytes, for example 460800 bytes for
                    // 640x480.
                    YuvImage yuvImageOri = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                    yuvImageOri.compressToJpeg(new Rect(0, 0, width, height), 100, baos1);

                    yuvData = yuvImageOri.getYuvData();
                    YuvImage yuvImageToBitmap = new YuvImage(yuvData, ImageFormat.NV21, width, height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 80 keeps the JPEG that is decoded below smaller than a quality-100
                    // encoding.
                    yuvImageToBitmap.compressToJpeg(new Rect(0, 0, width, height), 80, baos);

                    Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                    // After rotation the width and height swap, so a 640x480 frame becomes
                    // 480x640; the crop needs x+w at most 480 and y+h at most 640, or createBitmap
                    // throws.
                    bitmap = rotate90Bitmap(bitmap);
                    bitmap = Bitmap.createBitmap(bitmap, (int) x, (int) y, (int) w, (int) h);
                    String filePath = "";
                    if (bitmap != null) {
                        // The returned path is passed on as is.
                        filePath = FileUtils.saveBitmapPhoto(mActivity, bitmap, "zrdidentify");
                    }
                    final String finalPath = filePath;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The result is always reported under convertImageToPng, whatever
                            // methodName was received.
                            mMethodHandleProxy.resultSuccess("convertImageToPng", finalPath);
                        }
                    });
                } catch (Exception e) {
                    Log.d("'sdasdsaddsada'", "报错了" + e.toString());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Failure is also reported through resultSuccess, so callers detect it
                            // only by the empty path.
                            mMethodHandleProxy.resultSuccess("convertImageToPng", "");
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * Copies the array into a new heap buffer and flips it, so the position is 0 and remaining()
     * equals bytes.length. A null array throws NullPointerException.
     */
    public static ByteBuffer byte2Buffer(byte[] bytes) {
        ByteBuffer buff = ByteBuffer.allocate(bytes.length);
        buff.put(bytes);
        buff.flip();
        return buff;
    }

    /**
     * Rotates 90 degrees with filtering into a new bitmap, then recycles the source, so callers
     * must not use originImage afterwards.
     */
    public static Bitmap rotate90Bitmap(Bitmap originImage) {
        Bitmap newMap = null;
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(90);
        newMap = Bitmap.createBitmap(originImage, 0, 0, originImage.getWidth(), originImage.getHeight(), matrix,true);
        if (!originImage.isRecycled()) {
            originImage.recycle();
        }

        return newMap;
    }
}
