/*
 * Gives Java access to functions in the native libraries "decoder" and "ocropt" through one lazily
 * created instance. getInstance builds the instance on first use and loads both libraries before
 * returning it, so every native method should be reached through getInstance. Load failures are
 * only printed, so a missing library shows up later as an UnsatisfiedLinkError on the first native
 * call.
 */
package com.evdavel.detector.nativecode;

import com.welvinex.cstruct.struct_OcrResult;
import com.welvinex.cstruct.struct_SlaughterInfo;
import com.welvinex.cstruct.struct_ZrdOCR;

public class NativeFunctionInterface {

    private static NativeFunctionInterface instance;
    public static float[] array = {124.694f,  62.871f,  0.000f,  0.000f, 99.193f,  79.898f,  1.000f,  1.000f, 73.264f,  74.165f,  3.000f,  3.000f, 68.596f,  78.977f,  5.000f,  5.000f, 69.548f, 103.455f,  8.000f,  8.000f, 65.629f,  93.457f, 10.000f, 10.000f, 70.178f, 109.853f, 12.000f, 12.000f};

    public static NativeFunctionInterface getInstance() {
        if (instance == null) {
            instance = new NativeFunctionInterface();
            instance.load();
        }
        return instance;
    }

    public native void native_SetRect(int top, int bottom, int left, int right);

    public native float[] native_Measure(String json);

    public native float[] native_Revise(String[] array);
    public native float[] native_MeasureAD(int[] array, int top, int bottom, int left, int right, int win_h, int win_w, boolean extract, Object listener);

    public native float[] native_MeasureNew(String json);

    public native int native_ZrdTestInt(String json);

    public native Object[] native_ZrdDecoder(String json);



    //新OCR识别使用函数
    public native int[] native_ZrdDetectOcr(String json);

    public native int[] native_LocateQCode(String json);

    public native struct_ZrdOCR native_ZrdOcr(struct_OcrResult[] struct_ocrResult,struct_SlaughterInfo[] struct_slaughterInfo);



    /**
     * Both libraries load inside one try, so if "decoder" fails, "ocropt" is not attempted.
     */
    public void load() {
        try {
            System.loadLibrary("decoder");
            System.loadLibrary("ocropt");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
