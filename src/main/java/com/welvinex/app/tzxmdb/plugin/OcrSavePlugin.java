/*
 * Turns a camera frame, received as three plane byte arrays, into a cropped image file for OCR and
 * replies with its path. handleMethod runs on a new worker thread: the planes are joined into an
 * NV21 buffer, compressed to JPEG and decoded into a Bitmap, rotated with rotate90Bitmap, then cut
 * to the caller's rectangle and written by FileUtils.saveOcrCode. Both the path reply and the
 * empty-string reply on any exception are posted to the UI thread and answer "convertImageOcr"
 * through the MethodHandleProxy singleton.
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
 * describe : OCR图像裁剪保存插件
 */
public class OcrSavePlugin implements MethodHandleProxy.MethodHandler {

    private MethodHandleProxy mMethodHandleProxy;
    private final Activity mActivity;

    public OcrSavePlugin(Activity activity){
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
                    // Missing keys or values of the wrong type throw here; the dimensions must be
                    // Integer and the crop values Double.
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

                    // Each call copies into a new flipped buffer, so these sizes are the plain
                    // array lengths.
                    int ySize = byte2Buffer(data0).remaining();
                    int vSize = byte2Buffer(data2).remaining();
                    int uSize = byte2Buffer(data1).remaining();
                    // The buffer is filled as Y, then imgData3, then imgData2, giving the NV21
                    // order in which chroma begins with V.
                    final byte[] nData = new byte[ySize + uSize + vSize];
                    byte2Buffer(data0).get(nData,0,ySize);
                    byte2Buffer(data2).get(nData,ySize,vSize);
                    byte2Buffer(data1).get(nData,ySize + vSize,uSize);

                    final YuvImage image = new YuvImage(nData, ImageFormat.NV21, width, height, null);

                    ByteArrayOutputStream os = new ByteArrayOutputStream();

                    image.compressToJpeg(new Rect(0, 0, width, height),100, os);

                    final YuvImage image2 = new YuvImage(image.getYuvData(), ImageFormat.NV21, width, height, null);
                    ByteArrayOutputStream os1 = new ByteArrayOutputStream();
                    // This quality-80 JPEG is the one that gets decoded.
                    image2.compressToJpeg(new Rect(0, 0, width, height),80, os1);
                    byte[] jpegData1= os1.toByteArray();
                    Bitmap bitmap1 = BitmapFactory.decodeByteArray(jpegData1, 0, jpegData1.length);

                    // The coordinates apply after rotation, when width and height have swapped;
                    // for a 640x480 frame y + height may reach 640 but x + width only 480, else
                    // createBitmap throws and the reply is empty.
                    bitmap1 = Bitmap.createBitmap(rotate90Bitmap(bitmap1),(int)x,(int)y,(int)cropWidth,(int)cropHeight);
                    // It is final so the UI-thread Runnable can capture it.
                    final String finalPath = bitmap1 != null ? FileUtils.saveOcrCode(bitmap1) : "";
                    //返回主线程
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMethodHandleProxy.resultSuccess("convertImageOcr", finalPath);
                        }
                    });

                }catch (Exception e){
                    Log.d("'sdasdsaddsada'","报错了"+e.toString());
                    //返回主线程
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mMethodHandleProxy.resultSuccess("convertImageOcr", "");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Gives a read-ready copy of the array, with position 0 and both limit and remaining() equal
     * to its length.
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
     * Produces a clockwise quarter-turn copy with swapped dimensions and recycles the input, which
     * must not be used afterward.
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
