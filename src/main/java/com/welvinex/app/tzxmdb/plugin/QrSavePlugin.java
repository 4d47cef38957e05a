/*
 * Crops a region out of a camera frame and saves it as an image file for QR handling. On a new
 * thread, it joins three byte planes from the "arguments" map into one NV21 buffer. It then
 * encodes the buffer to JPEG, decodes it to a Bitmap, rotates it 90° clockwise and crops the
 * rectangle given by x, y, width and height. The saved file path, or an empty string after any
 * exception, is sent back on the UI thread as the result of "convertImageQr".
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
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class QrSavePlugin implements MethodHandleProxy.MethodHandler {

    private MethodHandleProxy mMethodHandleProxy;
    private final Activity mActivity;

    public QrSavePlugin(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void handleMethod(String method, final Bundle data) {
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        // Conversion and file writing run off the UI thread, and results are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //原始数据
                    HashMap<String, Object> arguments = (HashMap<String, Object>) data.getSerializable("arguments");
                    byte[] imgData = (byte[]) arguments.get("imgData");
                    byte[] imgData2 = (byte[]) arguments.get("imgData2");
                    byte[] imgData3 = (byte[]) arguments.get("imgData3");
                    //原始图片width
                    int imgWidth = (int) arguments.get("imgWidth");
                    //原始图片height
                    int imgHeight = (int) arguments.get("imgHeight");

                    //截图左上角x值
                    double x = (double) arguments.get("x");
                    //截图左上角y值
                    double y = (double) arguments.get("y");
                    //截图宽度
                    double width = (double) arguments.get("width");
                    //截图高度
                    double height = (double) arguments.get("height");

                    // Each byte2Buffer call makes a fresh buffer, so remaining() is simply the
                    // array length. The planes are laid out in the order imgData, imgData3,
                    // imgData2.
                    int ySize = byte2Buffer(imgData).remaining();
                    int vSize = byte2Buffer(imgData3).remaining();
                    int uSize = byte2Buffer(imgData2).remaining();
                    // The total must match the NV21 size for the frame; for example, 640 × 480
                    // needs 640*480*3/2 = 460800 bytes.
                    byte[] bytes = new byte[ySize + vSize + uSize];
                    byte2Buffer(imgData).get(bytes, 0, ySize);
                    byte2Buffer(imgData3).get(bytes, ySize, vSize);
                    byte2Buffer(imgData2).get(bytes, ySize + vSize, uSize);
                    //bytes 就是 YUV数据
                    YuvImage yuvImage = new YuvImage(bytes, ImageFormat.NV21, imgWidth, imgHeight, null);
                    ByteArrayOutputStream baos0 = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 100, baos0);
                    // Wraps the same YUV bytes again and encodes them at quality 80; only this
                    // JPEG is decoded into the bitmap.
                    YuvImage yuv = new YuvImage(yuvImage.getYuvData(), ImageFormat.NV21, imgWidth, imgHeight, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    yuv.compressToJpeg(new Rect(0, 0, imgWidth, imgHeight), 80, baos);
                    Bitmap bitmap0 = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size());
                    //旋转后按截图区域裁剪出新bitmap
                    Bitmap bitmap1 = Bitmap.createBitmap(rotate90Bitmap(bitmap0), (int) x, (int) y, (int) width, (int) height);
                    final String path = bitmap1 != null ? FileUtils.saveCustomCode(bitmap1) : "";
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMethodHandleProxy.resultSuccess("convertImageQr", path);
                        }
                    });
                } catch (Exception e) {
                    Log.d("'sdasdsaddsada'","报错了" + e.toString());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Errors are also answered through resultSuccess, so the caller can
                            // only tell failure from the empty path.
                            mMethodHandleProxy.resultSuccess("convertImageQr", "");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 将byte[]封装为ByteBuffer
     */
    public static ByteBuffer byte2Buffer(byte[] bytes) {
        // Copies the array into a new heap buffer and flips it, leaving position 0 and limit equal
        // to the length, ready to read. A null array throws NullPointerException.
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        ((Buffer) buffer).flip();
        return buffer;
    }

    /**
     * 矩阵对原图按照90度顺时针旋转
     * @param bitmap 原图
     */
    public static Bitmap rotate90Bitmap(Bitmap bitmap) {
        // Returns a new bitmap rotated 90° clockwise with filtering, so a w × h input becomes h ×
        // w. The input is recycled, so callers must use only the returned bitmap afterwards.
        Matrix matrix = new Matrix();
        //先清除上次last set
        matrix.reset();
        //旋转参数为90度
        matrix.setRotate(90);
        Bitmap rotateBitmap =
                Bitmap.createBitmap(
                        bitmap/*原图*/,
                        0, 0,
                        bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
        // Checking isRecycled first avoids recycling an already released bitmap.
        if (!bitmap.isRecycled()) {
            //回收bitmap空间
            bitmap.recycle();
        }
        return rotateBitmap;
    }
}
