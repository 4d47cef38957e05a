/*
 * Runs one OCR pass on a saved image in a background worker, hands the recognized text regions and
 * a stored list of house entries to a native matcher, and reports the outcome to the rest of the
 * app over EventBus. onHandleIntent reads the image path and counters from the Intent, runs the
 * OCR model, and passes the regions to dealList. dealList posts status events, records successful
 * and some failed attempts through upLoadResult into AppManager's temp scan list, and sets code.
 * The code field is the shared state that ends the work loop: any non-empty value, including "-1"
 * on failure, stops it.
 */
package com.google.zxing.decode;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSONArray;
import com.baidu.ai.edge.core.ocr.OcrInterface;
import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.google.zxing.bean.MessageEvent;
import com.google.zxing.bean.TempScanInfo;
import com.evdavel.detector.nativecode.NativeFunctionInterface;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.base.AppManager;
import com.welvinex.app.tzxmdb.bean.OcrHouseBean;
import com.welvinex.app.tzxmdb.update.Constant;
import com.welvinex.app.tzxmdb.utils.DateUtil;
import com.welvinex.app.tzxmdb.utils.FileUtils;
import com.welvinex.app.tzxmdb.utils.SpUtils;
import com.welvinex.app.tzxmdb.utils.ZRDUtils;
import com.welvinex.app.tzxmdb.utils.ocr3.InferUtils;
import com.welvinex.cstruct.struct_OcrResult;
import com.welvinex.cstruct.struct_SlaughterInfo;
import com.welvinex.cstruct.struct_ZrdOCR;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BitmapService extends IntentService {

    /**
     * Holds the matcher's text or "-1". onHandleIntent clears it for each Intent, and its loop
     * runs only while it is empty.
     */
    private String code;
    private OcrInterface mOcrManager;
    /**
     * Attempt counter loaded from the "count" extra and raised by dealList each time it stores a
     * record; it limits how many failures get recorded.
     */
    private int ocrCount;
    /**
     * Time in milliseconds of the last recorded attempt, loaded from the "time" extra and
     * refreshed whenever a record is stored; failures are recorded only more than 1000 ms after
     * it.
     */
    private long ocrTime;
    private List<OcrHouseBean> ocrHouseBeans;
    /**
     * The scan screen's pageType, from the "form" extra. 1, 2 and 7 each pick their own record
     * label and any other value picks the default one, while 3 and 5 suppress failure records.
     */
    private int mPageType;

    public BitmapService() {
        this("bitmap_service");
    }

    public BitmapService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and above the service runs in the foreground with notification id 110, posted
        // on a channel of importance NONE that is created first. Below 26 no notification is
        // built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_ONE_NAME = "ForegroundService";
                CHANNEL_ONE_ID = "com.youn";

                CHANNEL_ONE_ID = createNotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME);
            }

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(100)
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .build();

            startForeground(110, notification);
        }
    }


    /**
     * Registers the channel with the system NotificationManager and returns the same id it was
     * given, so the builder in onCreate posts on the channel just created.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        int importance = NotificationManager.IMPORTANCE_NONE;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Every path through the loop body leaves code non-empty: dealList's text, or "-1" when that
     * text is empty or any step throws. So, as code is cleared first, the body runs exactly once
     * per Intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        code = null;
        while (TextUtils.isEmpty(code)) {
            try {
                String path = intent.getStringExtra("bitmap");
                // A null bitmap from an unreadable path still goes on to the OCR call, and any
                // exception raised along the way lands in the catch and sets code to "-1".
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ocrCount = intent.getIntExtra("count", 0);
                ocrTime = intent.getLongExtra("time", 0);
                mPageType = intent.getIntExtra("form", 0);
                // The house list is read fresh on every pass as a JSON array under
                // "flutter.common_house"; a parse failure sends control to the catch before OCR
                // runs.
                String houseJson = SpUtils.getInstance2(getApplication()).getString2("flutter.common_house", "");
                ocrHouseBeans = JSONArray.parseArray(houseJson, OcrHouseBean.class);
                // The OCR engine is created lazily once and reused for later Intents on this
                // instance.
                if (mOcrManager == null)
                    mOcrManager = InferUtils.getInstance(getApplication());
                List<OcrResultModel> listResult = mOcrManager.ocr(bitmap, 0.4f);
                dealList(listResult, path);
                FileUtils.saveOcrCode(bitmap);
                if (TextUtils.isEmpty(code))
                    code = "-1";
            } catch (Exception e) {
                if (TextUtils.isEmpty(code))
                    code = "-1";
            }
        }
    }

    /**
     * Posts status 3 before any work, converts OCR regions and house entries into native structs,
     * and calls the matcher once. Whenever the result is non-null with a code other than -3 it
     * posts status 1, then branches on success.
     */
    public void dealList(List<OcrResultModel> regions, String imagePath) {
        try {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.status = 3;

            EventBus.getDefault().post(messageEvent);

            List<struct_OcrResult> mList = new ArrayList<>();
            List<struct_SlaughterInfo> infoList = new ArrayList<>();
            if (regions != null && regions.size() > 0)
                for (OcrResultModel item : regions) {
                    // Each region must carry at least four corner points, flattened in order to
                    // x0,y0,x1,y1,x2,y2,x3,y3. Fewer points throw IndexOutOfBoundsException, which
                    // the outer catch turns into code "-1".
                    struct_OcrResult struct_ocrResult = toStruct(item);
                    mList.add(struct_ocrResult);
                }
            if (ocrHouseBeans != null && ocrHouseBeans.size() > 0)
                for (OcrHouseBean item : ocrHouseBeans) {
                    // A null tzcCode throws and ends the call through the catch.
                    struct_SlaughterInfo struct_slaughterInfo = toStruct(item);
                    infoList.add(struct_slaughterInfo);
                }
            // Both lists become arrays, possibly empty, for a single native call.
            struct_ZrdOCR struct_zrdocr = NativeFunctionInterface.getInstance().native_ZrdOcr(mList.toArray(new struct_OcrResult[mList.size()]), infoList.toArray(new struct_SlaughterInfo[infoList.size()]));
            if (struct_zrdocr != null && struct_zrdocr.code != -3) {
                MessageEvent messageEvent2 = new MessageEvent();
                messageEvent2.status = 1;
                EventBus.getDefault().post(messageEvent2);
            }
            if (struct_zrdocr != null) {
                // Code 3 is the only success case. It always advances the counter and time and
                // stores a Success record with no count limit, then posts status 2 carrying the
                // text as a one-element array plus the image path.
                if (struct_zrdocr.code == 3) {
                    ocrCount++;
                    ocrTime = System.currentTimeMillis();
                    String scanPurpose = "单片签收";
                    if (mPageType == 1) {
                        scanPurpose = "首片签收";
                    } else if (mPageType == 2) {
                        scanPurpose = "尾片签收";
                    } else if (mPageType == 7) {
                        scanPurpose = "查验";
                    }
                    upLoadResult("OCR", "Success", struct_zrdocr.text, FileUtils.ocrImageFile.getAbsolutePath(), scanPurpose, DateUtil.getNow());
                    String texts[] = {struct_zrdocr.text};
                    MessageEvent messageEvent3 = new MessageEvent();
                    messageEvent3.status = 2;
                    messageEvent3.content2 = texts;
                    messageEvent3.content = FileUtils.ocrImageFile.getAbsolutePath();
                    EventBus.getDefault().post(messageEvent3);
                } else {
                    // Failure records are throttled: fewer than 5 counted attempts, more than 1000
                    // ms since the last one, and mPageType not 3 or 5. With ocrCount 4, a last
                    // attempt 1500 ms ago and mPageType 1, a Fail record is stored and the count
                    // becomes 5, so later failures are not recorded.
                    if (ocrCount < 5 && System.currentTimeMillis() - ocrTime > 1000) {
                        if (mPageType != 3 && mPageType != 5) {
                            ocrCount++;
                            ocrTime = System.currentTimeMillis();
                            String scanPurpose = "单片签收";
                            if (mPageType == 1) {
                                scanPurpose = "首片签收";
                            } else if (mPageType == 2) {
                                scanPurpose = "尾片签收";
                            } else if (mPageType == 7) {
                                scanPurpose = "查验";
                            }
                            upLoadResult("OCR", "Fail", struct_zrdocr.text, FileUtils.ocrImageFile.getAbsolutePath(), scanPurpose, DateUtil.getNow());
                        }
                    }
                }
            } else {
                // Same throttle for a null native result, recorded with empty text.
                if (ocrCount < 5 && System.currentTimeMillis() - ocrTime > 1000) {
                    if (mPageType != 3 && mPageType != 5) {
                        ocrCount++;
                        ocrTime = System.currentTimeMillis();
                        String scanPurpose = "单片签收";
                        if (mPageType == 1) {
                            scanPurpose = "首片签收";
                        } else if (mPageType == 2) {
                            scanPurpose = "尾片签收";
                        } else if (mPageType == 7) {
                            scanPurpose = "查验";
                        }
                        upLoadResult("OCR", "Fail", "", FileUtils.ocrImageFile.getAbsolutePath(), scanPurpose, DateUtil.getNow());
                    }
                }
            }
            // A null native result makes this dereference throw, and the catch sets code to "-1".
            // A non-null result with empty text is turned into "-1" back in onHandleIntent.
            code = struct_zrdocr.text;
        } catch (Exception e) {
            if (TextUtils.isEmpty(code))
                code = "-1";
        }
    }

    /** An OCR region as the native matcher takes it: its text, its four corners and its score. */
    public static struct_OcrResult toStruct(OcrResultModel item) {
        List<Point> points = item.getPoints();
        struct_OcrResult struct_ocrResult = new struct_OcrResult();
        struct_ocrResult.setText(item.getLabel());
        struct_ocrResult.setPoint(new int[]{points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y, points.get(3).x, points.get(3).y});
        struct_ocrResult.setScore(item.getConfidence());
        return struct_ocrResult;
    }

    /** A house entry as the native matcher takes it. */
    public static struct_SlaughterInfo toStruct(OcrHouseBean item) {
        struct_SlaughterInfo struct_slaughterInfo = new struct_SlaughterInfo();
        struct_slaughterInfo.setMaxNum(item.maxNum);
        // Double quotes are stripped from tzcCode, so a stored "\"A12\"" becomes A12.
        struct_slaughterInfo.setTzcCode(item.tzcCode.replaceAll("\"", ""));
        return struct_slaughterInfo;
    }

    /**
     * Copies the image into TEMPSCAN_PATH and then appends a TempScanInfo naming the copy. mkdir
     * creates only the last directory level, so the parent must already exist.
     */
    private void upLoadResult(String decodeMethod, String decodeResult, String decodeTrace, String imagePath, String scanPurpose, String scanTime) {
        File tempScanDir = new File(Constant.TEMPSCAN_PATH);
        if (!tempScanDir.exists()) {
            tempScanDir.mkdir();
        }
        String uuid = SpUtils.getInstance(getApplication()).getString("code_uuid", ZRDUtils.getUUID());
        // The file index is the current list size plus one, so with two entries held the copy is
        // named <uuid>_3.jpg. The entry is appended after the copy, so the next call uses 4.
        String saveName = uuid + "_" + (AppManager.getInstance().getTempScanArr().size() + 1) + ".jpg";
        File copy = new File(Constant.TEMPSCAN_PATH + saveName);
        FileUtils.copyfile(new File(imagePath), copy);
        AppManager.getInstance().addTempScanArr(new TempScanInfo(saveName, decodeMethod, scanPurpose, decodeResult, decodeTrace, scanTime));
    }
}
