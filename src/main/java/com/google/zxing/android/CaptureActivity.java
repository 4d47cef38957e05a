/*
 * Runs a camera scanning screen that reads its launch arguments, drives the preview through a
 * CaptureActivityHandler and reports one scan outcome to the caller through MethodHandleProxy
 * under the key "goCapture". Decoded codes arrive in handleDecode, which, depending on pageType,
 * checks them with a server, collects them in codelist or ends the screen through backFlutter. An
 * eleven-second countdown, the manual button and the back key also end the screen, each leaving a
 * different code in failReason. Every saved attempt is kept as a file under Constant.TEMPSCAN_PATH
 * plus an entry in AppManager's temp scan list, and backFlutter packs these with a statistics
 * record into the result map. The flags hasFlutterBack and isSaving stop a second result or a
 * second save once one path has fired, and onDestroy reports a failure if no result was sent.
 */
package com.google.zxing.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.bean.BatchScanCollectReqVO;
import com.google.zxing.bean.BatchUploadNoType;
import com.google.zxing.bean.DecodeCollects;
import com.google.zxing.bean.MessageEvent;
import com.google.zxing.bean.TempScanInfo;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.view.ViewfinderView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.base.AppManager;
import com.welvinex.app.tzxmdb.base.ResponseCallBack;
import com.welvinex.app.tzxmdb.bean.MeatHandBeforebean;
import com.welvinex.app.tzxmdb.bean.MeatVerBean;
import com.welvinex.app.tzxmdb.bean.ResultBean;
import com.welvinex.app.tzxmdb.bean.StoresBean;
import com.welvinex.app.tzxmdb.bean.UserBean;
import com.welvinex.app.tzxmdb.plugin.MethodHandleProxy;
import com.welvinex.app.tzxmdb.update.Constant;
import com.welvinex.app.tzxmdb.utils.AppUtil;
import com.welvinex.app.tzxmdb.utils.BeepManager;
import com.welvinex.app.tzxmdb.utils.CircleRelativeLayout;
import com.welvinex.app.tzxmdb.utils.DateUtil;
import com.welvinex.app.tzxmdb.utils.DialogUtils;
import com.welvinex.app.tzxmdb.utils.FileUtils;
import com.welvinex.app.tzxmdb.utils.GSONUtils;
import com.welvinex.app.tzxmdb.utils.NumericConvertUtils;
import com.welvinex.app.tzxmdb.utils.ParamUtils;
import com.welvinex.app.tzxmdb.utils.RegularUtils;
import com.welvinex.app.tzxmdb.utils.ScreenUtils;
import com.welvinex.app.tzxmdb.utils.SoundUtil;
import com.welvinex.app.tzxmdb.utils.SpUtils;
import com.welvinex.app.tzxmdb.utils.ZRDUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The SurfaceHolder.Callback methods supply the preview surface; the camera opens only once both
 * onResume has built a CameraManager and a surface exists.
 */
public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private ViewfinderView viewfinderView;

    /**
     * True from surfaceCreated until surfaceDestroyed; onResume uses it to open the camera at once
     * instead of waiting for the callback, and onPause uses it to decide whether to unregister the
     * callback.
     */
    private boolean hasSurface;
    /**
     * Reset to IntentSource.NONE on every onResume; the only assignment in this class.
     */
    private IntentSource source;
    /**
     * Passed to the CaptureActivityHandler constructor in initCamera; null here, so the handler
     * gets no explicit format list from this class.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    private MethodHandleProxy mMethodHandleProxy;

    private LinearLayout mLlFlash;
    private LinearLayout mLlBtn;
    private LinearLayout mLlHand;
    private ImageView iv_hand;
    private TextView mTvFlash;
    private ImageButton imageButton_back;
    private TextView tvDesc;
    private TextView tvTitle;
    private RelativeLayout rl_container;

    public static final String DATA_MAP = "data_map";

    private RelativeLayout ll_book;
    private CircleRelativeLayout circle_relative;
    private TextView tv_surname;

    private int pageType;
    private String companyCode;
    private String houseId;

    private RelativeLayout rl_title;

    /**
     * Read from the launch map and only forwarded to CaptureActivityHandler.
     */
    private boolean canUpdate;
    private String storeBean = "";
    private String userBean = "";

    /**
     * Codes gathered for the result map. For pageType 5, 6 and 8 it starts with companyCode, and
     * for pageType 5 each new distinct decoded code is appended, with its size shown in
     * tv_surname.
     */
    private List<String> codelist = new ArrayList<>();

    /**
     * Stays true until an EventBus message with status 1 arrives; while true, both statistics
     * records carry "-3" in their last field.
     */
    public boolean noScan = true;
    /**
     * Single-save guard shared by getFinishResult and the successful decode path in handleDecode,
     * so a timeout or manual end and a decode cannot both save and report. It is never reset to
     * false.
     */
    private boolean isSaving = false;
    /**
     * Set on the first countdown tick that lands in the 9–10 second window; used as the start time
     * of both statistics records and as the base of the elapsed-seconds value.
     */
    private String decodeStartTime;
    /**
     * Overwritten by changeQrCount; the statistics records send it alone and as part of the sum
     * QrCount + OcrCount.
     */
    private int QrCount;
    /**
     * Raised by EventBus status 3 and overwritten by changeOcrCount, so the last of these to run
     * decides the reported value.
     */
    private int OcrCount;
    /**
     * Eleven-second countdown with one-second ticks, started in onCreate only for pageTypes other
     * than 3, 5, 6 and 8. When it finishes without a decode cancelling it, the screen ends with
     * failReason 1.
     */
    private CountDownTimer downTimer = new CountDownTimer(1000 * 11, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick comes right away with about 11000 ms left, so only a later tick falls
            // strictly between 9000 and 10000 ms. That tick stamps decodeStartTime once and asks
            // for one autofocus pass if the camera is already open.
            if (millisUntilFinished > 9000 && millisUntilFinished < 10000) {
                decodeStartTime = DateUtil.getNow();
                if (cameraManager != null) {
                    Camera camera = cameraManager.getCamera();
                    if (camera != null) {
                        camera.autoFocus(null);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            try {
                Log.d("sadsadasd", "结束标志2" + System.currentTimeMillis());
                // Failure code 1 marks a timeout; backFlutter sends it as failReason and it makes
                // downStatus "Fail".
                failReason = 1;
                // Does nothing if a decode or an earlier manual end already set isSaving.
                getFinishResult();
            } catch (Exception e) {
            }
        }
    };

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Set by the first call to backFlutter, and by the decodePage3Meat success paths, so the
     * caller gets at most one success from them; handleDecode also stops processing once it is
     * set.
     */
    boolean hasFlutterBack = false;

    /**
     * Result code sent back as a string: 0 decode with empty type, 1 timeout, 2 manual button, 3
     * back key or back button, 4 decode with a non-OCR type, 5 decode with type "OCR". Only 4 and
     * 5 make the reported status "Success".
     */
    private int failReason = 0;

    /**
     * Ends a non-decoding scan: it records the current preview image as a failed OCR attempt,
     * sends the result through backFlutter with an empty code and closes the activity. The
     * isSaving check makes a second trigger, such as the timer firing after the manual button,
     * return without saving again.
     */
    private void getFinishResult() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        // The same image file is both copied into the temp scan folder by upLoadResult and sent
        // back as imagePath.
        String imagePath = FileUtils.environmentImageFile.getAbsolutePath();
        String scanPurpose = "";
        // The purpose label depends on pageType: one label each for 1, 2 and 7, and a shared one
        // for every other value.
        if (pageType == 1)
            scanPurpose = "首片签收";
        else if (pageType == 2)
            scanPurpose = "尾片签收";
        else if (pageType == 7) {
            scanPurpose = "查验";
        } else {
            scanPurpose = "单片签收";
        }
        // Runs before backFlutter so that this failed attempt is already in the temp scan list
        // that backFlutter packs into the result.
        upLoadResult("OCR", "Fail", "", imagePath, scanPurpose, DateUtil.getNow());
        backFlutter("", FileUtils.environmentImageFile.getAbsolutePath());
        finish();
    }

    /**
     * Builds the single result map for the caller and sends it through
     * mMethodHandleProxy.resultSuccess. The hasFlutterBack guard drops every call after the first,
     * so whichever path calls first (decode, timeout, manual, back or book button) decides the
     * outcome. The map carries the raw scan fields, a JSON list of temp images to upload, and a
     * JSON statistics record built from the counters, failReason, timing and the stored user and
     * store JSON.
     */
    private void backFlutter(String codeContent, String imagePath) {
        if (hasFlutterBack) {
            return;
        }
        hasFlutterBack = true;
        final Map<String, Object> params = new HashMap<>();
        params.put("pageType", pageType);
        params.put("codeContent", codeContent);
        params.put("imagePath", imagePath);
        params.put("companyCode", companyCode);
        params.put("codelist", codelist);
        // Reads the session id that onCreate saved under "code_uuid"; a fresh UUID is only the
        // fallback if nothing was saved.
        params.put("uuid", SpUtils.getInstance(this).getString("code_uuid", ZRDUtils.getUUID()));
        params.put("failReason", String.valueOf(failReason));
        List<TempScanInfo> saveArr = AppManager.getInstance().getTempScanArr();
        BatchUploadNoType uploadNoType = new BatchUploadNoType();
        List<String> fileImages = new ArrayList<>();
        List<String> files = new ArrayList<>();
        List<DecodeCollects> decodeCollects = new ArrayList<>();
        String verifyResult = "";
        try {
            // For every saved attempt it derives a remote path
            // "rzt/scan-code-process/<DateUtil.getNow2()>/<filename>" and a local path under
            // Constant.TEMPSCAN_PATH; both lists stay in the same order, so index i in one matches
            // index i in the other.
            if (saveArr != null && saveArr.size() > 0) {
                for (TempScanInfo tempScanInfo : saveArr) {
                    // Overwritten on each pass, so the record carries the scan purpose of the last
                    // saved attempt, or "" when the list is empty.
                    verifyResult = tempScanInfo.getScanPurpose();
                    fileImages.add("rzt/scan-code-process/" + DateUtil.getNow2() + "/" + tempScanInfo.getFilename());
                    files.add(Constant.TEMPSCAN_PATH + tempScanInfo.getFilename());
                    decodeCollects.add(new DecodeCollects(
                            tempScanInfo.getDecodeMethod(),
                            tempScanInfo.getDecodeResult(),
                            tempScanInfo.getDecodeTrace(),
                            "rzt/scan-code-process/" + DateUtil.getNow2() + "/" + tempScanInfo.getFilename(),
                            tempScanInfo.getScanTime()
                    ));
                }
            }
        } catch (Exception e) {
        }

        uploadNoType.setImgPathNames(fileImages);
        uploadNoType.setFiles(files);
        params.put("batchuploadnotype", GSONUtils.toJson(uploadNoType));
        String downStatus = "Fail";
        // Only decode-driven endings (4 QRCode, 5 OCR) count as success; timeout, manual and back
        // endings report "Fail" with an empty decodeMethod.
        if (failReason == 4 || failReason == 5) {
            downStatus = "Success";
        }
        String decodeMethod = "";
        if (failReason == 4) {
            decodeMethod = "QRCode";
        } else if (failReason == 5) {
            decodeMethod = "OCR";
        }
        String scanTime = DateUtil.getNow();
        int difference = 0;
        if (!TextUtils.isEmpty(decodeStartTime)) {
            // Elapsed time is cut to whole seconds before subtracting, for example start
            // 10:00:05.900 and scan 10:00:17.100 give 17 − 5 = 12. It stays 0 when the timer never
            // reached its stamping tick, which always happens for pageTypes 3, 5, 6 and 8.
            difference = (int) (DateUtil.str2Date(scanTime).getTime() / 1000 - DateUtil.str2Date(decodeStartTime).getTime() / 1000);
        }
        String uuid = SpUtils.getInstance(this).getString("code_uuid", ZRDUtils.getUUID());
        // storeBean and userBean are the JSON strings from the launch map; a parse that yields
        // null leaves phone and the slaughterhouse fields as "".
        StoresBean mStoresBean = JSONObject.parseObject(storeBean, StoresBean.class);
        UserBean mUserBean = JSONObject.parseObject(userBean, UserBean.class);
        String phone = "";
        if (mUserBean != null && mUserBean.user != null) {
            phone = mUserBean.user.phone;
        }
        String slaughterhouseId = "";
        if (mStoresBean != null) {
            slaughterhouseId = mStoresBean.slaughterhouseId;
        }

        String slaughterhouseName = "";
        if (mStoresBean != null) {
            slaughterhouseName = mStoresBean.slaughterhouseName;
        }
        String versionName = AppUtil.getVersionName(this);
        String versionCode = String.valueOf(AppUtil.getVersionCode(this));

        // The argument order must match the BatchScanCollectReqVO constructor, because every field
        // is a positional String; downStatus is passed twice and codeContent becomes the decoded
        // content field.
        BatchScanCollectReqVO scanCollectReqVO = new BatchScanCollectReqVO(
                "肉证通"
                , decodeCollects
                , String.valueOf(QrCount + OcrCount)
                , scanTime
                , downStatus
                , decodeStartTime
                , ""
                , ""
                , String.valueOf(failReason)
                , String.valueOf(OcrCount)
                , String.valueOf(uuid)
                , AppUtil.getPhoneBrand()
                , AppUtil.getPhoneType()
                , AppUtil.getAndroidVersion()
                , String.valueOf(QrCount)
                , verifyResult
                , downStatus
                , decodeMethod
                , codeContent
                , String.valueOf(difference)
                , "Android"
                , phone
                , slaughterhouseId
                , slaughterhouseName
                , "1"
                , versionCode
                , versionName
                , noScan ? "-3" : ""
        );
        params.put("batchscancollectreqvo", GSONUtils.toJson(scanCollectReqVO));
        // Reported under the same "goCapture" key that onDestroy uses for resultFail when this
        // method never ran.
        mMethodHandleProxy.resultSuccess("goCapture", params);
    }

    /**
     * 关闭之前补传扫码记录
     */
    private void upLoadResultBeforeClose() {
        // Used on the back key and back button for pageTypes other than 3, 5, 6 and 8: it posts a
        // cancelled-scan statistics record and the saved temp images to the server right away,
        // instead of handing them to the caller. Both requests are sent without waiting for a
        // response, and every callback only logs.
        try {
            // The button is disabled while the requests are built and enabled again at the end,
            // once both have been enqueued; an exception skips the re-enable.
            imageButton_back.setEnabled(false);
            String saveArrJson = GSONUtils.toJson(AppManager.getInstance().getTempScanArr());
            // The JSON round trip makes a separate copy of the list, so later changes to the
            // shared AppManager list do not affect this loop.
            List<TempScanInfo> saveArr = GSONUtils.fromJson(saveArrJson, new TypeToken<List<TempScanInfo>>() {
            });
            List<String> fileImages = new ArrayList<>();
            List<DecodeCollects> decodeCollects = new ArrayList<>();
            String verifyResult = "";
            for (TempScanInfo tempScanInfo : saveArr) {
                verifyResult = tempScanInfo.getScanPurpose();
                // Unlike backFlutter, only the bare file name is kept here; the remote path is
                // added when imgPath is built below.
                fileImages.add(tempScanInfo.getFilename());
                decodeCollects.add(new DecodeCollects(
                        tempScanInfo.getDecodeMethod(),
                        tempScanInfo.getDecodeResult(),
                        tempScanInfo.getDecodeTrace(),
                        "rzt/scan-code-process/" + DateUtil.getNow2() + "/" + tempScanInfo.getFilename(),
                        tempScanInfo.getScanTime()
                ));
            }
            String scanTime = DateUtil.getNow();
            int difference = 0;
            if (!TextUtils.isEmpty(decodeStartTime)) {
                difference = (int) (DateUtil.str2Date(scanTime).getTime() / 1000 - DateUtil.str2Date(decodeStartTime).getTime() / 1000);
            }
            String uuid = SpUtils.getInstance(this).getString("code_uuid", ZRDUtils.getUUID());
            StoresBean mStoresBean = JSONObject.parseObject(storeBean, StoresBean.class);
            UserBean mUserBean = JSONObject.parseObject(userBean, UserBean.class);
            String phone = "";
            if (mUserBean != null && mUserBean.user != null) {
                phone = mUserBean.user.phone;
            }
            String slaughterhouseId = "";
            if (mStoresBean != null) {
                slaughterhouseId = mStoresBean.slaughterhouseId;
            }

            String slaughterhouseName = "";
            if (mStoresBean != null) {
                slaughterhouseName = mStoresBean.slaughterhouseName;
            }
            String versionName = AppUtil.getVersionName(this);
            String versionCode = String.valueOf(AppUtil.getVersionCode(this));
            // Same layout as the record in backFlutter, but the status is always "Fail", the
            // decodeMethod slot holds a fixed cancel label and the content is empty.
            BatchScanCollectReqVO scanCollectReqVO = new BatchScanCollectReqVO(
                    "肉证通"
                    , decodeCollects
                    , String.valueOf(QrCount + OcrCount)
                    , scanTime
                    , "Fail"
                    , decodeStartTime
                    , ""
                    , ""
                    , String.valueOf(failReason)
                    , String.valueOf(OcrCount)
                    , String.valueOf(uuid)
                    , AppUtil.getPhoneBrand()
                    , AppUtil.getPhoneType()
                    , AppUtil.getAndroidVersion()
                    , String.valueOf(QrCount)
                    , verifyResult
                    , "Fail"
                    , "业务取消"
                    , ""
                    , String.valueOf(difference)
                    , "Android"
                    , phone
                    , slaughterhouseId
                    , slaughterhouseName
                    , "1"
                    , versionCode
                    , versionName
                    , noScan ? "-3" : ""
            );
            // 补传扫码记录
            OkHttpUtils.postString()
                    .url("https://collect.example/scan/v1.0/batchSaveScanCollect")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(ParamUtils.reflect(scanCollectReqVO))
                    .build()
                    .writeTimeOut(600000 + 1000)
                    .execute(new ResponseCallBack<Boolean>() {
                        @Override
                        protected void onResponseError(Exception e, int id) {
                            Log.d("", "");
                        }

                        @Override
                        protected void onResponseException(ResultBean result, int id) {
                            Log.d("", "");
                        }

                        @Override
                        protected void onResponseSuccess(Boolean response, int id) {
                            try {
                                Log.d("", "");
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        protected void onResponseFail(String errorMsg, String errorCode) {
                            Log.d("", "");
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);

                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);

                        }
                    });
            // 补传扫码图片
            Map<String, File> files = new HashMap<>();
            // Each file is keyed by its bare name and read from Constant.TEMPSCAN_PATH, where
            // upLoadResult copied it.
            for (String name : fileImages) {
                files.put(name, new File(Constant.TEMPSCAN_PATH + name));
            }
            String imgPath = "";
            // Builds a comma-separated list of remote paths in the same order as fileImages, for
            // example names a.jpg and b.jpg give
            // "rzt/scan-code-process/<d>/a.jpg,rzt/scan-code-process/<d>/b.jpg". An empty list
            // sends "".
            for (String name : fileImages) {
                if ("".equals(imgPath)) {
                    imgPath = "rzt/scan-code-process/" + DateUtil.getNow2() + "/" + name;
                } else {
                    imgPath += "," + "rzt/scan-code-process/" + DateUtil.getNow2() + "/" + name;
                }
            }
            OkHttpUtils.post()
                    .url("https://app.example/api/apparatus/v1.0/batchUploadNoType")
                    .files("files", files)
                    .addParams("imgPathNames", imgPath)
                    .build()
                    .writeTimeOut(600000 + 1000)
                    .execute(new ResponseCallBack<Boolean>() {
                        @Override
                        protected void onResponseError(Exception e, int id) {
                            Log.d("", "");
                        }

                        @Override
                        protected void onResponseException(ResultBean result, int id) {
                            Log.d("", "");
                        }

                        @Override
                        protected void onResponseSuccess(Boolean response, int id) {
                            try {
                                Log.d("", "");
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        protected void onResponseFail(String errorMsg, String errorCode) {
                            Log.d("", "");
                        }


                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);

                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);

                        }
                    });
            imageButton_back.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives EventBus events on the main thread, from onCreate to onDestroy. Status 1 clears
     * noScan, status 2 feeds an OCR result into the decode pipeline, status 3 counts one OCR
     * attempt, and any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent != null) {
            switch (messageEvent.status) {
                case 1:
                    noScan = false;
                    break;
                case 2:
                    try {
                        // Builds the same decode_succeeded message the decoder would send, with
                        // content2 as the message object and, in the data bundle, content as the
                        // picture value and the type "OCR". The handler then processes it like a
                        // camera decode. A null handler, for example while paused, makes the try
                        // block swallow the failure.
                        Message message = Message.obtain(handler, R.id.decode_succeeded, messageEvent.content2);
                        Bundle bundle = new Bundle();
                        bundle.putString("barcode_bitmap_pic", messageEvent.content);
                        bundle.putString("type", "OCR");
                        message.setData(bundle);
                        message.sendToTarget();
                    } catch (Exception e) {
                    }

                    break;
                case 3:
                    OcrCount++;
                    break;
            }
        }

    }

    /**
     * On API levels up to and including N, the font scale is forced to 0.85 every time resources
     * are requested. On newer levels attachBaseContext applies it once, so one of the two branches
     * always runs.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = (float) 0.85; //设置默认字体大小比例，默认是1
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // On newer levels the scaled configuration is applied through a new configuration context
        // rather than by changing the shared Resources in place.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.fontScale = (float) 0.85; //设置默认字体大小比例，默认是1
            super.attachBaseContext(newBase.createConfigurationContext(configuration));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        // The theme must be set before super.onCreate so that it applies to the window being
        // created.
        setTheme(R.style.appTheme3);
        super.onCreate(icicle);
        EventBus.getDefault().register(this);
        // Each launch starts from an empty temp scan folder: the folder is created if it is
        // missing, otherwise its files are deleted. The in-memory list is cleared to match, so
        // file names and list entries stay in step.
        File file = new File(Constant.TEMPSCAN_PATH);
        if (!file.exists()) {
            file.mkdir();
        } else {
            deleteFile(file);
        }
        AppManager.getInstance().clearTempScanArr();
        QrCount = 0;
        OcrCount = 0;
        // A new session id is stored under "code_uuid" before anything reads it; backFlutter,
        // upLoadResult and the uploads all read it from there, so one launch uses one id.
        SpUtils.getInstance(this).save("code_uuid", ZRDUtils.getUUID());

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.capture);

        // Must run before the pageType checks below and before the timer decision, since they all
        // read fields it fills.
        getParamArgs();

        mMethodHandleProxy = MethodHandleProxy.getInstance();
        // Clears the stored OCR result, OCR error and code type from any earlier scan.
        SpUtils.getInstance(this).save("result_ocr", "");
        SpUtils.getInstance(this).save("error_ocr", "");
        SpUtils.getInstance(this).save("code_type", 0);

        Log.d("sadsadasd", "开始==================================================================");

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);

        imageButton_back = findViewById(R.id.capture_imageview_back);
        tvDesc = findViewById(R.id.tv_desc);
        tvTitle = findViewById(R.id.tv_title);
        rl_container = findViewById(R.id.rl_container);
        // Same ending as the back key, except that super.onBackPressed is not called.
        imageButton_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                failReason = 3;
                if (!(pageType == 3 || pageType == 5 || pageType == 6 || pageType == 8)) {
                    upLoadResultBeforeClose();
                }
                goFinish();
            }
        });

        rl_title = findViewById(R.id.rl_title);
        mLlFlash = findViewById(R.id.ll_flash);
        mLlBtn = findViewById(R.id.ll_btn);
        mLlHand = findViewById(R.id.ll_hand);
        iv_hand = findViewById(R.id.iv_hand);
        mTvFlash = findViewById(R.id.tv_flash);
        circle_relative = findViewById(R.id.circle_relative);
        ll_book = findViewById(R.id.ll_book);

        tv_surname = findViewById(R.id.tv_surname);

        // Toggles the torch, saves the choice under "preferences_flash_switch" and reads it back
        // in surfaceCreated on the next launch. It assumes onResume has already created
        // cameraManager.
        mLlFlash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //轻触点亮,闪光灯开关点击事件
                mLlFlash.setSelected(!mLlFlash.isSelected());
                mTvFlash.setText(mLlFlash.isSelected() ? "轻触关闭" : "轻触点亮");
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CaptureActivity.this).edit();
                editor.putBoolean("preferences_flash_switch", mLlFlash.isSelected());
                editor.apply();
                cameraManager.openFlash(CaptureActivity.this, mLlFlash.isSelected());
            }
        });

        // Manual ending with failReason 2; getFinishResult ignores it if a decode or timeout
        // already saved a result.
        mLlHand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    failReason = 2;
                    getFinishResult();
                } catch (Exception e) {
                }

            }
        });

        // Returns an empty code and image path, which carries codelist and the current failReason
        // (0 unless something changed it). The book button is only made visible for pageType 5.
        ll_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFlutter("", "");
                finish();
            }
        });

        //屏幕填充
        if (pageType == 1) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("扫起始溯源码");
        } else if (pageType == 2) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("扫结束溯源码");
        } else if (pageType == 3) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("请对准包装标签二维码/小票二维码");
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvDesc.setVisibility(View.INVISIBLE);
        } else if (pageType == 5) {
            codelist.add(companyCode);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("请对准包装标签二维码");
            tvDesc.setVisibility(View.INVISIBLE);
        } else if (pageType == 6 || pageType == 8) {
            codelist.add(companyCode);
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("请对准个人中心二维码");
            tvDesc.setVisibility(View.INVISIBLE);
        }

        if (pageType == 5) {
            circle_relative.setColor(getResources().getColor(R.color.color_red));
            circle_relative.setCircleAlpha(100);
            ll_book.setVisibility(View.VISIBLE);
            tv_surname.setText(codelist.size() + "");
        }

        // PageTypes 3, 5, 6 and 8 scan until a code is accepted or the user leaves, with no
        // timeout and no decodeStartTime.
        if (!(pageType == 3 || pageType == 5 || pageType == 6 || pageType == 8)) {
            downTimer.start();
        }
        // Runs last, after mLlBtn and rl_title have been found.
        transportStatus(this);
    }

    /**
     * 参数获取
     */
    private void getParamArgs() {
        // Copies the launch arguments from the DATA_MAP extra. When the map exists it must hold
        // pageType and canUpdate, because casting a missing value to int or boolean throws.
        // Missing string keys only leave the fields null, and null storeBean or userBean replace
        // their "" defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HashMap<String, Object> map = (HashMap<String, Object>) bundle.get(DATA_MAP);
            if (map != null) {
                pageType = (int) map.get("pageType");
                companyCode = (String) map.get("companyCode");
                houseId = (String) map.get("housId");
                canUpdate = (boolean) map.get("canUpdate");
                storeBean = (String) map.get("storeBean");
                userBean = (String) map.get("userBean");
            }
        }
    }


    /**
     * 为导航栏和状态栏留出边距
     */
    public void transportStatus(Activity activity) {

        // Pushes the bottom button row up by the navigation bar height and the title bar down by
        // the status bar height. The margins are added to the current values, so a second call
        // would add them twice.
        int navigationBarHeight = ScreenUtils.getNavigationBarHeight(this);
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) mLlBtn.getLayoutParams());
        layoutParams.bottomMargin += navigationBarHeight;
        mLlBtn.setLayoutParams(layoutParams);
        //状态栏高度
        int top = getStatusBarHeight(this);
        RelativeLayout.LayoutParams layoutParams1 = ((RelativeLayout.LayoutParams) rl_title.getLayoutParams());
        layoutParams1.topMargin += top;
        rl_title.setLayoutParams(layoutParams1);


    }

    /**
     * Looks up the system "status_bar_height" dimension; returns 0 when the resource id is not
     * found.
     */
    private int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * A new CameraManager and a null handler on every resume, so initCamera opens the driver and
     * builds a new handler, whether it runs here or later in surfaceCreated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
        cameraManager = new CameraManager(getApplication());

        viewfinderView = findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        handler = null;

        SurfaceView surfaceView = findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }
        // Tapping the preview requests one autofocus pass; exceptions, such as a focus already in
        // progress, are ignored.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera camera = cameraManager.getCamera();
                if (camera != null) {
                    try {
                        camera.autoFocus(null);
                    } catch (Exception e) {
                    }
                }
            }
        });
        beepManager.updatePrefs();
        inactivityTimer.onResume();


        source = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;
    }

    /**
     * True while the activity is between onResume and onPause; exposed through isInFront.
     */
    private boolean isInFront = true;

    public boolean isInFront() {
        return isInFront;
    }

    /**
     * Quits the decode handler before closing the camera driver, so decoding has stopped before
     * the camera goes away. Any exception is only logged, so super.onPause still runs.
     */
    @Override
    protected void onPause() {
        try {
            isInFront = false;
            if (handler != null) {
                handler.quitSynchronously();
                handler = null;
            }
            inactivityTimer.onPause();
            beepManager.close();
            cameraManager.closeDriver();

            // Without a surface the callback is still registered from onResume; it is removed so
            // that a late surfaceCreated cannot open the camera while paused.
            if (!hasSurface) {
                SurfaceView surfaceView = findViewById(R.id.preview_view);
                SurfaceHolder surfaceHolder = surfaceView.getHolder();
                surfaceHolder.removeCallback(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending timeout from calling getFinishResult after the activity is
        // gone; the field is nulled so decode paths skip their own cancel.
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
        }
        try {
            File ocrDir = new File(Constant.PATH_PIC3);
            if (ocrDir.exists()) {
                ocrDir.delete();
            }
        } catch (Exception e) {
        }

        inactivityTimer.shutdown();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
        // If no path set hasFlutterBack, for example on a system finish, the caller receives a
        // failure for "goCapture".
        if (!hasFlutterBack) {
            mMethodHandleProxy.resultFail("goCapture");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera; hasSurface is reset in surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);

            // 轻触点亮,闪光灯初始化
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The torch defaults to on when no choice has been stored. For pageType 6 and 8 it is
            // still switched on, but the button is left unselected, so the label reads as off.
            Boolean isOpenLight = defaultPrefs.getBoolean("preferences_flash_switch", true);
            cameraManager.openFlash(this, isOpenLight);
            if (isOpenLight) {
                // 个人中心二维码页面不选中闪光灯按钮
                mLlFlash.setSelected(!(pageType == 6 || pageType == 8));
            }
            mTvFlash.setText(mLlFlash.isSelected() ? "轻触关闭" : "轻触点亮");

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Receives decoder results from the handler; the parameters scaleFactor and imagePath are used
     * only as noted below. PageTypes 3, 5, 6 and 8 verify, collect or return codes and never touch
     * failReason or isSaving. Other pageTypes set failReason from type and, when codeImage is
     * null, either return the code and finish or restart decoding.
     */
    public void handleDecode(String[] results, Bitmap codeImage, float scaleFactor, final String imagePath, final String type) {
        inactivityTimer.onActivity();
        // Once a result has been sent, later decodes, such as queued messages, are ignored.
        if (hasFlutterBack) {
            return;
        }
        if (pageType == 3 || pageType == 5 || pageType == 6 || pageType == 8) {
            // 扫码签收
            if (pageType == 3) {
                // 对于胴体到货签收的吊牌码识别
                if (results == null || results.length <= 1) {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                } else {
                    String houseTraceCode = results[0];
                    String expireCode = results[1];
                    if (!TextUtils.isEmpty(expireCode) && expireCode.contains("consumer-meat")) {
                        decodePage3ConsumerMeat(houseTraceCode, expireCode);
                    } else {
                        decodePage3Meat(houseTraceCode);
                    }
                }
            } else if (pageType == 5) {
                // 对于胴体到货签收的吊牌码识别
                if (results == null || results.length <= 0) {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                } else {
                    // Duplicates are skipped, so the counter shows distinct codes: scanning "A"
                    // twice and then "B" after the seeded companyCode shows 3. Scanning continues
                    // until the book button sends the list.
                    if (!codelist.contains(results[0])) {
                        codelist.add(results[0]);
                    }
                    tv_surname.setText(codelist.size() + "");
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            } else {
                if (results == null || results.length <= 0) {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                } else {
                    backFlutter(results[0], "");
                    finish();
                }
                // PageTypes 6 and 8 return the first decoded code with no image path.
                return;
            }
            return;
        }

        // Empty type gives 0, "OCR" gives 5, any other type gives 4; only 4 and 5 are later
        // reported as success.
        if (TextUtils.isEmpty(type)) {
            failReason = 0;
        } else if (type.equals("OCR")) {
            failReason = 5;
        } else {
            failReason = 4;
        }
        SoundUtil.getInstance(this).playSound(1);

        // Only a call with a null codeImage ends or restarts the scan; isSaving here also blocks a
        // later timeout or manual end from saving a second result.
        if (codeImage == null) {
            if (isSaving) {
                return;
            }
            if (beepManager != null)
                beepManager.playBeepSoundAndVibrate();

            // Missing or empty results give "", which is then checked like any other code.
            String result = results != null && results.length > 0 ? results[0] : "";
            //判断是否为起始或者结束码
            boolean isTraceCode = NumericConvertUtils.parseTraceCode(result, pageType);
            if (isTraceCode) {
                // The timer is cancelled and nulled before returning, so its onFinish cannot also
                // report a timeout.
                if (downTimer != null) {
                    downTimer.cancel();
                    downTimer = null;
                }
                isSaving = true;
                backFlutter(result, imagePath);
                finish();
            } else {
                if (pageType == 7) {
                    if (!TextUtils.isEmpty(result) && ((result.length() >= 3 && RegularUtils.checkNumOnly(result.substring(0, 3))) || result.startsWith("http"))) {
                        if (downTimer != null) {
                            downTimer.cancel();
                            downTimer = null;
                        }
                        isSaving = true;
                        backFlutter(result, imagePath);
                        finish();
                    } else {
                        if (handler != null) {
                            handler.restartPreviewAndDecode();
                        }
                    }
                } else {
                    if (handler != null) {
                        handler.restartPreviewAndDecode();
                    }
                }
            }
        }
    }

    /**
     * 消费肉识别
     *
     * @param houseTraceCode
     * @param expireCode
     */
    private void decodePage3ConsumerMeat(String houseTraceCode, String expireCode) {
        // Sends houseTraceCode as "orderNo" in a JSON body. Any non-null data response returns
        // expireCode, the second scanned value, to the caller and closes the screen. Network
        // errors silently resume decoding; server-reported failures show a dialog, and either
        // button resumes decoding.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("orderNo", houseTraceCode);
            OkHttpUtils.postString()
                    .url("https://app.example/api/electronicScale/getOrderInfoForCode")
                    .mediaType(MediaType.parse("application/json; charset=utf-8"))
                    .content(GSONUtils.toJson(map))
                    .build()
                    .writeTimeOut(600000 + 1000)
                    .execute(new ResponseCallBack<Object>() {
                        @Override
                        protected void onResponseError(Exception e, int id) {
                            if (handler != null) {
                                handler.restartPreviewAndDecode();
                            }
                        }

                        @Override
                        protected void onResponseException(ResultBean result, int id) {
                            DialogUtils.getExitDialog(CaptureActivity.this, result.respMsg, new DialogUtils.ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }

                                @Override
                                public void onNegativeListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }
                            }).show();
                        }

                        @Override
                        protected void onResponseSuccess(Object response, int id) {
                            try {
                                // A null data response neither finishes nor restarts decoding.
                                if (response != null) {
                                    backFlutter(expireCode, "");
                                    finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CaptureActivity.this, "错误" + e.toString(), Toast.LENGTH_SHORT).show();
                                if (handler != null) {
                                    handler.restartPreviewAndDecode();
                                }
                            }
                        }

                        @Override
                        protected void onResponseFail(String errorMsg, String errorCode) {
                            DialogUtils.getExitDialog(CaptureActivity.this, errorMsg, new DialogUtils.ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }

                                @Override
                                public void onNegativeListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }
                            }).show();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
        }
    }

    private void decodePage3Meat(String houseTraceCode) {
        // Asks the server to check houseTraceCode against the launch argument housId. A non-null
        // response always ends the screen with a success map that also carries hasCompany, either
        // at once or after the user confirms the expiry dialog when hasExpire is 1. Errors resume
        // decoding as in decodePage3ConsumerMeat.
        try {
            MeatVerBean request = new MeatVerBean();
            request.houseId = houseId;
            request.traceCode = houseTraceCode;
            OkHttpUtils.get()
                    .url("https://app.example/api/cutMeatSign/v1.0/beforeSign")
                    .addParams("houseId", houseId)
                    .addParams("traceCode", houseTraceCode)
                    .build()
                    .writeTimeOut(600000 + 1000)
                    .execute(new ResponseCallBack<MeatHandBeforebean>() {
                        @Override
                        protected void onResponseError(Exception e, int id) {
                            if (handler != null) {
                                handler.restartPreviewAndDecode();
                            }
                        }

                        @Override
                        protected void onResponseException(ResultBean result, int id) {
                            DialogUtils.getExitDialog(CaptureActivity.this, result.respMsg, new DialogUtils.ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }

                                @Override
                                public void onNegativeListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }
                            }).show();
                        }

                        @Override
                        protected void onResponseSuccess(MeatHandBeforebean response, int id) {
                            try {
                                if (response != null) {
                                    if (response.hasExpire == 1) {
                                        DialogUtils.getExitDialog2(CaptureActivity.this, response.expireMsg, new DialogUtils.ItemClickListener() {
                                            @Override
                                            public void onPositiveListener() {
                                                // The success map is built here rather than by
                                                // backFlutter, so it carries no upload list or
                                                // statistics record, but it still sets
                                                // hasFlutterBack so that onDestroy does not report a
                                                // failure.
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("hasCompany", true);
                                                map.put("pageType", pageType);
                                                map.put("codeContent", houseTraceCode);
                                                map.put("imagePath", "");
                                                map.put("companyCode", companyCode);
                                                map.put("codelist", codelist);
                                                map.put("uuid", SpUtils.getInstance(CaptureActivity.this).getString("code_uuid", ZRDUtils.getUUID()));
                                                map.put("failReason", String.valueOf(failReason));
                                                if (response.signType == 1) {
                                                    if (hasFlutterBack) {
                                                        return;
                                                    }
                                                    hasFlutterBack = true;
                                                    mMethodHandleProxy.resultSuccess("goCapture", map);
                                                    finish();
                                                } else {
                                                    if (hasFlutterBack) {
                                                        return;
                                                    }
                                                    hasFlutterBack = true;
                                                    mMethodHandleProxy.resultSuccess("goCapture", map);
                                                    finish();
                                                }
                                            }

                                            @Override
                                            public void onNegativeListener() {
                                                // Declining the expiry prompt reports a failure for
                                                // "goCapture" and closes the screen.
                                                hasFlutterBack = true;
                                                mMethodHandleProxy.resultFail("goCapture");
                                                finish();
                                            }
                                        }).show();
                                    } else {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("hasCompany", true);
                                        map.put("pageType", pageType);
                                        map.put("codeContent", houseTraceCode);
                                        map.put("imagePath", "");
                                        map.put("companyCode", companyCode);
                                        map.put("codelist", codelist);
                                        map.put("uuid", SpUtils.getInstance(CaptureActivity.this).getString("code_uuid", ZRDUtils.getUUID()));
                                        map.put("failReason", String.valueOf(failReason));
                                        if (response.signType == 1) {
                                            if (hasFlutterBack) {
                                                return;
                                            }
                                            hasFlutterBack = true;
                                            mMethodHandleProxy.resultSuccess("goCapture", map);
                                            finish();
                                        } else {
                                            if (hasFlutterBack) {
                                                return;
                                            }
                                            hasFlutterBack = true;
                                            mMethodHandleProxy.resultSuccess("goCapture", map);
                                            finish();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(CaptureActivity.this, "错误" + e.toString(), Toast.LENGTH_SHORT).show();
                                if (handler != null) {
                                    handler.restartPreviewAndDecode();
                                }
                            }
                        }

                        @Override
                        protected void onResponseFail(String errorMsg, String errorCode) {
                            DialogUtils.getExitDialog(CaptureActivity.this, errorMsg, new DialogUtils.ItemClickListener() {
                                @Override
                                public void onPositiveListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }

                                @Override
                                public void onNegativeListener() {
                                    if (handler != null) {
                                        handler.restartPreviewAndDecode();
                                    }
                                }
                            }).show();
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                handler.restartPreviewAndDecode();
            }
        }
    }

    /**
     * 复制扫码图片到临时目录并记录扫码信息
     */
    private void upLoadResult(final String decodeMethod, final String decodeResult, final String decodeTrace, final String imagePath, final String scanPurpose, final String scanTime) {
        // Copies the image at imagePath into Constant.TEMPSCAN_PATH under "<session
        // uuid>_<n>.jpg", where n is the list size plus one, and appends a matching TempScanInfo.
        // For example with two saved attempts and uuid "abc" the file becomes "abc_3.jpg". The
        // number depends on the list and the folder staying in step, which onCreate sets up by
        // clearing both.
        File file = new File(Constant.TEMPSCAN_PATH);
        if (!file.exists()) {
            file.mkdir();
        }
        SpUtils.getInstance(CaptureActivity.this).getString("temp_piclist", "");
        String pathName = SpUtils.getInstance(CaptureActivity.this).getString("code_uuid", ZRDUtils.getUUID()) + "_" + (AppManager.getInstance().getTempScanArr().size() + 1) + ".jpg";

        File pic = new File(imagePath);
        File picPath = new File(Constant.TEMPSCAN_PATH + pathName);
        FileUtils.copyfile(pic, picPath);
        AppManager.getInstance().addTempScanArr(new TempScanInfo(pathName, decodeMethod, scanPurpose, decodeResult, decodeTrace, scanTime));
    }


    /**
     * 添加标签
     */
    private void addTag() {

        // Posts a tag record keyed by the session id from "code_uuid" with tagId 14; all callbacks
        // only log.
        OkHttpUtils.post()
                .url("https://app.example/api/tag/v1.0/addTagCollect")
                .addParams("operCode", SpUtils.getInstance(CaptureActivity.this).getString("code_uuid", ZRDUtils.getUUID()))
                .addParams("tagId", 14 + "")
                .build()
                .writeTimeOut(600000 + 1000)
                .execute(new ResponseCallBack<Boolean>() {
                    @Override
                    protected void onResponseError(Exception e, int id) {
                        Log.d("", "");
                    }

                    @Override
                    protected void onResponseException(ResultBean result, int id) {
                        Log.d("", "");
                    }

                    @Override
                    protected void onResponseSuccess(Boolean response, int id) {
                        try {
                            Log.d("", "");
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    protected void onResponseFail(String errorMsg, String errorCode) {
                        Log.d("", "");
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }
                });
    }


    /**
     * Opens the camera on the given surface and creates the decode handler, which starts the
     * preview. It does nothing if the driver is already open. Any failure shows the camera error
     * dialog, which finishes the activity.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            // The margins come from laid-out view positions (bottom of the title bar, top of the
            // description text); before layout these values can be 0.
            cameraManager.setMargin(rl_title.getBottom(), tvDesc.getTop());
            cameraManager.openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a RuntimeException.
            if (handler == null) {
                // The handler receives pageType, the stored store and user JSON, canUpdate and
                // companyCode along with the decode settings.
                handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager, pageType, storeBean, userBean, canUpdate, companyCode);
            }

            cameraManager.getFramingRect();

            Camera camera = cameraManager.getCamera();
            if (camera == null) {
                return;
            }

            // One autofocus pass at start-up; a failure here is ignored and does not count as a
            // camera error.
            try {
                camera.autoFocus(null);
            } catch (Exception e) {
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (Exception e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Both the OK button and cancelling the dialog use FinishListener, so every way of dismissing
     * it runs the same listener.
     */
    private void displayFrameworkBugMessageAndExit() {
        // camera error
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Shows the manual button and starts its rotation; the getAnimation check keeps repeated calls
     * from restarting the animation.
     */
    public void showBtn() {
        mLlHand.setVisibility(View.VISIBLE);
        if (iv_hand.getAnimation() == null) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.capture_rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());
            operatingAnim.start();
            iv_hand.setAnimation(operatingAnim);
        }
    }

    @Override
    public void onBackPressed() {
        // Back-key ending with failReason 3. For pageTypes other than 3, 5, 6 and 8 the cancelled
        // scan is uploaded first; goFinish then reports the result before the default back
        // handling closes the activity.
        failReason = 3;
        if (!(pageType == 3 || pageType == 5 || pageType == 6 || pageType == 8)) {
            upLoadResultBeforeClose();
        }
        goFinish();
        super.onBackPressed();
    }

    /**
     * Returns an empty code with the current preview image path and closes; backFlutter's guard
     * makes this a no-op for the result if one was already sent.
     */
    private void goFinish() {
        backFlutter("", FileUtils.environmentImageFile.getAbsolutePath());
        finish();
    }

    /**
     * Replaces the count rather than adding to it.
     */
    public void changeQrCount(int round) {
        this.QrCount = round;
    }


    /**
     * Replaces the count, discarding any increments made by EventBus status 3 events before the
     * call.
     */
    public void changeOcrCount(int ocrCount) {
        this.OcrCount = ocrCount;
    }

    /**
     * Deletes files depth-first but never removes directories, so the folder tree remains with no
     * files in it.
     */
    private void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteFile(files[i]);
            }
        } else if (file.exists()) {
            file.delete();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }
}
