/*
 * Crops a camera frame, sent as three plane byte arrays, and saves it as an image file, replying
 * with the file's path. handleMethod does the work on a new worker thread: the planes are joined
 * into one NV21 buffer, encoded to JPEG and decoded to a Bitmap, rotated 90 degrees by
 * rotate90Bitmap and cropped to the caller's rectangle. The reply to "convertHandImage" is always
 * posted back on the UI thread through the MethodHandleProxy singleton, carrying the path, or an
 * empty string when anything throws.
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
 * describe : 手持图像裁剪保存插件
 */
public class HandSavePlugin implements MethodHandleProxy.MethodHandler {

    private MethodHandleProxy mMethodHandleProxy;
    private final Activity mActivity;

    public HandSavePlugin(Activity activity){
        this.mActivity = activity;
    }

    @Override
    public void handleMethod(String methodName, final Bundle data)
    {
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The casts are unchecked: imgWidth and imgHeight must be Integer and x, y,
                    // width and height must be Double, or a ClassCastException sends the
                    // empty-string reply.
                    HashMap arguments = (HashMap)data.getSerializable("arguments");
                    byte[] data0 =(byte[]) arguments.get("imgData");
                    byte[] data1 =(byte[]) arguments.get("imgData2");
                    byte[] data2 =(byte[]) arguments.get("imgData3");
                    final int  width = (int) arguments.get("imgWidth");
                    final int  height = (int) arguments.get("imgHeight");
                    final double  x = (double) arguments.get("x");
                    final double  y = (double) arguments.get("y");
                    final double  cropWidth = (double) arguments.get("width");
                    final double  cropHeight = (double) arguments.get("height");

                    // These are fresh flipped copies each time, so the sizes equal the array
                    // lengths.
                    int ySize = byte2Buffer(data0).remaining();
                    int vSize = byte2Buffer(data2).remaining();
                    int uSize = byte2Buffer(data1).remaining();
                    // The order is Y, then imgData3, then imgData2, since NV21 puts the V sample
                    // first in its chroma data.
                    final byte[] nData = new byte[ySize + uSize + vSize];
                    byte2Buffer(data0).get(nData,0,ySize);
                    byte2Buffer(data2).get(nData,ySize,vSize);
                    byte2Buffer(data1).get(nData,ySize + vSize,uSize);

                    final YuvImage image = new YuvImage(nData, ImageFormat.NV21, width, height, null);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                    image.compressToJpeg(new Rect(0, 0, width, height),100, os);

                    final YuvImage image2 = new YuvImage(image.getYuvData(), ImageFormat.NV21, width, height, null);
                    ByteArrayOutputStream os1 = new ByteArrayOutputStream();
                    image2.compressToJpeg(new Rect(0, 0, width, height),80, os1);
                    byte[] jpegData1= os1.toByteArray();
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(jpegData1, 0, jpegData1.length);

                    // The crop coordinates refer to the rotated image, whose width is the frame's
                    // height; a 640x480 frame allows x + width up to 480, and beyond that
                    // createBitmap throws and the reply is empty.
                    bitmap1 = Bitmap.createBitmap(rotate90Bitmap(bitmap1),(int)x,(int)y,(int)cropWidth,(int)cropHeight);
                    // The cropped bitmap is saved without binarization, and the result is final so
                    // the UI-thread Runnable can capture it.
                    final String finalPath = bitmap1 != null ? FileUtils.saveEnvironmentCode(bitmap1) : "";
                    //返回主线程
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMethodHandleProxy.resultSuccess("convertHandImage", finalPath);
                        }
                    });

                }catch (Exception e){
                    Log.d("'sdasdsaddsada'","报错了"+e.toString());
                    //返回主线程
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMethodHandleProxy.resultSuccess("convertHandImage", "");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns a copy of the array flipped for reading, with position 0 and both limit and
     * remaining() equal to the length.
     */
    public static ByteBuffer byte2Buffer(byte[] bytes) {
        //一个参数的allocate方法 ，传入字节数组大小
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        //put字节数组
        buffer.put(bytes);
        //读写反转
        buffer.flip();
        return buffer;
    }
    /**
     * Rotates 90 degrees clockwise into a new bitmap with swapped dimensions and recycles the
     * source, so only the returned bitmap may be used afterward.
     */
    public static Bitmap rotate90Bitmap(Bitmap mBitmap)
    {
        Matrix m = new Matrix();
        m.reset();
        m.setRotate(90); // 旋转90度

        Bitmap rMap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, true);
        if (!mBitmap.isRecycled()){
            mBitmap.recycle();
        }

        return rMap;
    }
}
