/*
 * Decodes a QR code from a camera frame that arrives as three plane byte arrays. handleMethod
 * works on a new worker thread: it joins the planes into one NV21 buffer, round-trips it through
 * JPEG into a Bitmap, rotates it with rotate90Bitmap, crops the caller's rectangle and binarizes
 * the crop with convertToBMW. ZXing is tried first; if it yields no text or throws, the bitmap is
 * saved to a file and handed to the native decoder. Replies to "detectQRImageHandByQR" go through
 * the shared MethodHandleProxy and carry either the decoded text or an empty string.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.evdavel.detector.nativecode.NativeFunctionInterface;
import com.welvinex.app.tzxmdb.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * describe : 手持图像二维码识别插件
 */
public class HandQrPlugin implements MethodHandleProxy.MethodHandler {

    private MethodHandleProxy mMethodHandleProxy;
    private final Activity mActivity;

    public HandQrPlugin(Activity activity){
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
                    // The casts unbox directly, so imgWidth and imgHeight must arrive as Integer
                    // and x, y, width and height as Double.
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

                    // Each byte2Buffer call makes a fresh flipped copy, so remaining() equals the
                    // array length, and each get below needs its own new buffer.
                    int ySize = byte2Buffer(data0).remaining();
                    int vSize = byte2Buffer(data2).remaining();
                    int uSize = byte2Buffer(data1).remaining();
                    // The order is Y, then imgData3, then imgData2, because NV21 expects the full
                    // luma plane followed by chroma that starts with V; a 640x480 frame reads
                    // 307200 luma bytes and then 153600 chroma bytes.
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

                    // The crop uses rotated coordinates: a 640x480 frame becomes 480 wide and 640
                    // tall, so x + width must not exceed 480, or createBitmap throws
                    // IllegalArgumentException.
                    bitmap1 = Bitmap.createBitmap(rotate90Bitmap(bitmap1),(int)x,(int)y,(int)cropWidth,(int)cropHeight);
                    Bitmap bitmapPhoto = convertToBMW(bitmap1);
                    try{
                        int bmpWidth = bitmapPhoto.getWidth();
                        int bmpHeight = bitmapPhoto.getHeight();
                        int[] pixels = new int[bmpWidth * bmpHeight];
                        bitmapPhoto.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                        RGBLuminanceSource source = new RGBLuminanceSource(bmpWidth, bmpHeight, pixels);
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                        Hashtable hints = new Hashtable<DecodeHintType, Object>();
                        // PURE_BARCODE tells ZXing the image holds only the code, TRY_HARDER
                        // trades speed for accuracy, and CHARACTER_SET sets how the payload bytes
                        // become text.
                        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
                        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                        MultiFormatReader reader = new MultiFormatReader();
                        // MultiFormatReader throws NotFoundException when nothing is found, so a
                        // miss usually reaches the catch below, which runs the same native
                        // fallback.
                        Result result = reader.decode(binaryBitmap, hints);
                        //判断是否识别到二维码，如果识别到，返回二维码，如果没识别到，交给本地解码库识别
                        if(result != null && !TextUtils.isEmpty(result.getText())){
                            mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", result.getText());
                        } else {
                            //保存图片后使用本地解码库识别
                            String path = bitmapPhoto != null ? FileUtils.saveBitmapPhoto(mActivity,convertToBMW(bitmapPhoto),"zrdidentify") : "";
                            // An empty path skips the native decoder and leads to an empty-string
                            // reply; otherwise only the first returned element is used, cast to
                            // String.
                            Object[] result2 = !TextUtils.isEmpty(path) ? NativeFunctionInterface.getInstance().native_ZrdDecoder(path) : null;
                            if(result2 != null && result2.length > 0){
                                final String text = (String) result2[0];
                                mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", text);
                            }else{
                                mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", "");
                            }
                        }
                    }catch (Exception e){
                        Log.d("'sdasdsaddsada'","报错了"+e.toString());
                        try{
                            // Running convertToBMW again on an already binarized bitmap leaves it
                            // unchanged, since 0xFF passes the 150 threshold and 0x00 does not.
                            String path = bitmapPhoto != null ? FileUtils.saveBitmapPhoto(mActivity,convertToBMW(bitmapPhoto),"zrdidentify") : "";
                            Object[] result2 = !TextUtils.isEmpty(path) ? NativeFunctionInterface.getInstance().native_ZrdDecoder(path) : null;
                            if(result2 != null && result2.length > 0){
                                final String text = (String) result2[0];
                                mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", text);
                            }else{
                                mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", "");
                            }
                        }catch (Exception ex){
                            // Only this last reply is posted to the UI thread; the others are sent
                            // from the worker thread through the synchronized resultSuccess.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", "");
                                }
                            });
                        }

                    }

                }catch (Exception e){
                    mMethodHandleProxy.resultSuccess("detectQRImageHandByQR", "");
                }
            }
        }).start();
    }

    /**
     * Copies the array into a new heap buffer and flips it to position 0 with the limit at its
     * length, so a 5-byte array gives remaining() of 5.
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
     * Returns a new bitmap turned 90 degrees clockwise with width and height swapped, and recycles
     * the input, so only the returned bitmap may be used afterward.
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
    /**
     * Each channel above 150 becomes 0xFF, else 0x00, and the pixel ends opaque white only if
     * alpha was 0xFF and all three channels passed, otherwise opaque black; an opaque pixel with
     * RGB (200,160,151) gives white, and (200,160,150) gives black.
     */
    public static Bitmap convertToBMW(Bitmap bitmap) {
        int width = bitmap.getWidth(); // 获取位图的宽
        int height = bitmap.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                // The signed shift turns an opaque alpha into -1, and shifting it back left by 24
                // restores 0xFF000000, so the -1 test below can match.
                int alpha = ((grey & 0xFF000000) >> 24);
                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (alpha << 24) | ((red > 150 ? 0xFF : 0x00) << 16) | ((green > 150 ? 0xFF : 0x00) << 8)
                        | (blue > 150 ? 0xFF : 0x00);
                pixels[width * i + j] = grey;
                if (pixels[width * i + j] == -1) {
                    pixels[width * i + j] = 0xFFFFFFFF;
                } else {
                    pixels[width * i + j] = 0xFF000000;
                }
            }
        }
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        newBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // A thumbnail at the bitmap's own size keeps its width and height.
        return ThumbnailUtils.extractThumbnail(newBitmap, width, height);
    }
}
