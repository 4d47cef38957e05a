package com.google.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.decode.BitmapService;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvinex.app.tzxmdb.MainActivity;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.utils.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import standin.Reply;

/** goCapture through the channel: the scan screen with camera frames holding codes made for each page. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private static final String CH = "com.welvinex.tool.dev/rzt";

    private Reply reply;
    private ActivityController<CaptureActivity> screen;
    private CaptureActivity capture;

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Calls goCapture from Dart, opens the screen it starts and gives it its preview surface. */
    private void open(int pageType) {
        reply = new Reply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HashMap<String, Object> args = new HashMap<>();
        args.put("pageType", pageType);
        args.put("companyCode", "C01");
        args.put("housId", "H1");
        args.put("canUpdate", true);
        args.put("storeBean", "{\"slaughterhouseId\":\"S9\",\"slaughterhouseName\":\"Yard\"}");
        args.put("userBean", "{\"user\":{\"phone\":\"13800000000\"}}");
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().call(CH, "goCapture", args, reply);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        capture = screen.get();
        SurfaceView view = capture.findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** A 640x480 NV21 preview frame (as the sensor gives it) with the codes side by side in the framing rectangle. */
    private byte[] frame(String... texts) throws Exception {
        int w = 640;
        int h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, 0, w * h, (byte) 230);
        Arrays.fill(nv21, w * h, nv21.length, (byte) 128);
        Rect r = capture.getCameraManager().getFramingRectInPreview();
        int cell = r.width() / Math.max(1, texts.length);
        int size = Math.min(cell, r.height()) * 9 / 10;
        for (int k = 0; k < texts.length; k++) {
            BitMatrix m = new QRCodeWriter().encode(texts[k], BarcodeFormat.QR_CODE, size, size);
            int left = r.left + k * cell + (cell - size) / 2;
            int top = r.top + (r.height() - size) / 2;
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    // Upright (x, y) is sensor (y, h - 1 - x): the screen shows the frame turned clockwise.
                    if (m.get(i, j)) {
                        nv21[(h - 1 - (left + i)) * w + top + j] = 20;
                    }
                }
            }
        }
        return nv21;
    }

    /** Offers the frame to the camera until done holds; frames nobody asked for are dropped. */
    private void feed(byte[] frame, Callable<Boolean> done) throws Exception {
        Camera camera = capture.getCameraManager().getCamera();
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", done.call());
    }

    private Callable<Boolean> answered() {
        return () -> reply.answered;
    }

    private Map<?, ?> result() {
        assertTrue(reply.value instanceof Map);
        return (Map<?, ?>) reply.value;
    }

    private JsonObject record() {
        return JsonParser.parseString((String) result().get("batchscancollectreqvo")).getAsJsonObject();
    }

    /** Decode rounds the handler has counted (CaptureActivity.QrCount). */
    private int roundsSeen() throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("QrCount");
        f.setAccessible(true);
        return f.getInt(capture);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void tracePagesEndOnAcceptedCodeAndScanOnPastOthers() throws Exception {
        // page, a code the page passes over, the code that ends it
        String[][] cases = {
                {"1", "hello", "123456789012345"},
                {"2", "http://t.example/shop-1", "http://t.example/Ab12Cd34"},
                {"7", "abc", "http://t.example/shop-1"},
                {"7", "x12", "123-lot"},
        };
        for (String[] c : cases) {
            open(Integer.parseInt(c[0]));
            feed(frame(c[1]), () -> reply.answered || roundsSeen() > 1);
            assertFalse(c[1], reply.answered);
            feed(frame(c[2]), answered());
            assertEquals(c[0], "4", result().get("failReason"));
            assertEquals(c[2], result().get("codeContent"));
            assertEquals(FileUtils.imageFilesss3.getAbsolutePath(), result().get("imagePath"));
            assertTrue(new File((String) result().get("imagePath")).length() > 0);
            JsonObject record = record();
            assertEquals("Success", record.get("decodeStatus").getAsString());
            assertEquals("QRCode", record.get("decodeMethod").getAsString());
            assertTrue(Integer.parseInt(record.get("qrCount").getAsString()) >= 2);
            assertEquals("S9", record.get("slaughterhouseId").getAsString());
            assertTrue(capture.isFinishing());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void countdownEndsWithOneAfterRecordingTheOcrAttempt() throws Exception {
        open(1);
        feed(frame(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent ocr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BitmapService.class.getName(), ocr.getComponent().getClassName());
        assertEquals(FileUtils.imageFilesss.getAbsolutePath(), ocr.getStringExtra("bitmap"));
        assertEquals(1, ocr.getIntExtra("form", 0));
        assertEquals(0, ocr.getIntExtra("count", -1));
        assertTrue(FileUtils.imageFilesss.length() > 0);
        idle(10900);
        assertFalse(reply.answered);
        idle(200);
        assertTrue(reply.answered);
        assertEquals("1", result().get("failReason"));
        assertEquals(FileUtils.imageFilesss.getAbsolutePath(), result().get("imagePath"));
        JsonObject record = record();
        assertEquals("Fail", record.get("decodeStatus").getAsString());
        JsonObject attempt = record.getAsJsonArray("decodeCollects").get(0).getAsJsonObject();
        assertEquals("OCR", attempt.get("decodeMethod").getAsString());
        assertEquals("Fail", attempt.get("decodeResult").getAsString());
        assertTrue(capture.isFinishing());
        screen.pause().stop().destroy();
    }

    @Test
    public void manualButtonAppearsAfterFiveSecondsAndEndsWithTwo() throws Exception {
        open(2);
        View hand = capture.findViewById(R.id.ll_hand);
        idle(4900);
        assertEquals(View.GONE, hand.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, hand.getVisibility());
        hand.performClick();
        assertTrue(reply.answered);
        assertEquals("2", result().get("failReason"));
        assertEquals("", result().get("codeContent"));
        screen.pause().stop().destroy();
    }

    @Test
    public void pageFiveCollectsDistinctCodesUntilTheBookButton() throws Exception {
        open(5);
        TextView count = capture.findViewById(R.id.tv_surname);
        assertEquals("1", count.getText().toString());
        feed(frame("A1"), () -> count.getText().toString().equals("2"));
        int rounds = roundsSeen();
        feed(frame("A1"), () -> roundsSeen() > rounds + 1);
        feed(frame("B2"), () -> !count.getText().toString().equals("2"));
        assertEquals("3", count.getText().toString());
        idle(12000);
        assertFalse("no countdown on page 5", reply.answered);
        capture.findViewById(R.id.ll_book).performClick();
        assertTrue(reply.answered);
        assertEquals(Arrays.asList("C01", "A1", "B2"), result().get("codelist"));
        assertEquals("0", result().get("failReason"));
        screen.pause().stop().destroy();
    }

    @Test
    public void pagesSixAndEightAnswerTheFirstCodeInReadingOrder() throws Exception {
        for (int page : new int[]{6, 8}) {
            open(page);
            feed(frame("U-first", "U-second"), answered());
            assertEquals("U-first", result().get("codeContent"));
            assertEquals("", result().get("imagePath"));
            assertEquals(Arrays.asList("C01"), result().get("codelist"));
            assertTrue(capture.isFinishing());
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void cameraThatCannotOpenShowsTheErrorAndAnswersZero() {
        ShadowCamera.clearCameraInfo();
        open(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(capture.getString(R.string.msg_camera_framework_bug), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
        assertFalse(reply.answered);
        screen.pause().stop().destroy();
        assertEquals("0", reply.value);
    }
}
