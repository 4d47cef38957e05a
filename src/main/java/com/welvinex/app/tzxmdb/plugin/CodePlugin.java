/*
 * Finds the code in an image file named by the Flutter side. handleMethod works on a new thread:
 * the "qr" type decodes the image at the map's path with ZXing and, when that finds nothing, with
 * the native decoder; the "ocr" type runs OCR on it and hands the text regions and the stored
 * house list to the native matcher, as BitmapService.dealList does. The text found, or an empty
 * string, answers the incoming method name through MethodHandleProxy on the UI thread.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.evdavel.detector.nativecode.NativeFunctionInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.decode.BitmapService;
import com.welvinex.app.tzxmdb.bean.OcrHouseBean;
import com.welvinex.app.tzxmdb.utils.SpUtils;
import com.welvinex.app.tzxmdb.utils.ocr3.InferUtils;
import com.welvinex.cstruct.struct_OcrResult;
import com.welvinex.cstruct.struct_SlaughterInfo;
import com.welvinex.cstruct.struct_ZrdOCR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * describe : 图片二维码 / OCR 识别插件
 */
public class CodePlugin implements MethodHandleProxy.MethodHandler {

    private MethodHandleProxy mMethodHandleProxy;
    private final Activity mActivity;

    public CodePlugin(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void handleMethod(final String methodName, final Bundle data) {
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = "";
                try {
                    HashMap arguments = (HashMap) data.getSerializable("arguments");
                    String path = (String) arguments.get("path");
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if ("qr".equals(data.getString("type"))) {
                        text = decodeQr(bitmap, path);
                    } else {
                        // The OCR engine refuses to start without its licence; that exception
                        // lands in the catch and the reply is empty.
                        List<OcrResultModel> listResult = InferUtils.getInstance(mActivity.getApplication()).ocr(bitmap, 0.4f);
                        text = dealList(listResult);
                    }
                } catch (Exception e) {
                    Log.d("CodePlugin", "报错了" + e.toString());
                }
                final String finalText = text == null ? "" : text;
                //返回主线程
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMethodHandleProxy.resultSuccess(methodName, finalText);
                    }
                });
            }
        }).start();
    }

    /**
     * ZXing first; when it finds nothing the file itself goes to the native decoder, whose first
     * text is used. Returns "" when neither finds a code.
     */
    private String decodeQr(Bitmap bitmap, String path) {
        try {
            int bmpWidth = bitmap.getWidth();
            int bmpHeight = bitmap.getHeight();
            int[] pixels = new int[bmpWidth * bmpHeight];
            bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
            RGBLuminanceSource source = new RGBLuminanceSource(bmpWidth, bmpHeight, pixels);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
            Hashtable hints = new Hashtable<DecodeHintType, Object>();
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            if (result != null && !TextUtils.isEmpty(result.getText())) {
                return result.getText();
            }
        } catch (Exception e) {
            Log.d("CodePlugin", "ZXing未识别" + e.toString());
        }
        //交给本地解码库识别
        Object[] result2 = !TextUtils.isEmpty(path) ? NativeFunctionInterface.getInstance().native_ZrdDecoder(path) : null;
        if (result2 != null && result2.length > 0) {
            return (String) result2[0];
        }
        return "";
    }

    /**
     * Converts the OCR regions and the house list stored under "flutter.common_house" into native
     * structs with BitmapService's conversion, and returns the matcher's text when it reports code
     * 3, otherwise "".
     */
    public String dealList(List<OcrResultModel> regions) {
        String houseJson = SpUtils.getInstance2(mActivity.getApplication()).getString2("flutter.common_house", "");
        List<OcrHouseBean> ocrHouseBeans = JSONArray.parseArray(houseJson, OcrHouseBean.class);
        List<struct_OcrResult> mList = new ArrayList<>();
        List<struct_SlaughterInfo> infoList = new ArrayList<>();
        if (regions != null && regions.size() > 0)
            for (OcrResultModel item : regions) {
                mList.add(BitmapService.toStruct(item));
            }
        if (ocrHouseBeans != null && ocrHouseBeans.size() > 0)
            for (OcrHouseBean item : ocrHouseBeans) {
                infoList.add(BitmapService.toStruct(item));
            }
        struct_ZrdOCR struct_zrdocr = NativeFunctionInterface.getInstance().native_ZrdOcr(mList.toArray(new struct_OcrResult[mList.size()]), infoList.toArray(new struct_SlaughterInfo[infoList.size()]));
        if (struct_zrdocr != null && struct_zrdocr.code == 3) {
            return struct_zrdocr.text;
        }
        return "";
    }
}
