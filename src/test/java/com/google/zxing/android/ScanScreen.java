package com.google.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvinex.app.tzxmdb.MainActivity;
import com.welvinex.app.tzxmdb.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import standin.Reply;

/** What the scan screen tests share: goCapture through the channel, and camera frames holding QR codes. */
abstract class ScanScreen {
    Reply reply;
    private ActivityController<CaptureActivity> screen;
    CaptureActivity capture;

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** Calls goCapture from Dart, opens the screen it starts and gives it its preview surface. */
    void open(int pageType) {
        reply = new Reply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HashMap<String, Object> args = new HashMap<>();
        args.put("pageType", pageType);
        args.put("companyCode", "C01");
        args.put("housId", "H1");
        args.put("canUpdate", true);
        args.put("storeBean", "{\"slaughterhouseId\":\"S9\",\"slaughterhouseName\":\"Yard\"}");
        args.put("userBean", "{\"user\":{\"phone\":\"13800000000\"}}");
        main.getFlutterEngine().getDartExecutor().getBinaryMessenger().call("com.welvinex.tool.dev/rzt", "goCapture", args, reply);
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
    byte[] frame(String... texts) throws Exception {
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

    /** Offers the frame to the camera (and runs the main thread) until done holds; frames nobody asked for are dropped. */
    void feed(byte[] frame, Callable<Boolean> done) throws Exception {
        Camera camera = capture.getCameraManager().getCamera();
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", done.call());
    }

    /** Runs the main thread until done holds (server answers arrive from other threads). */
    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached", done.call());
    }

    Callable<Boolean> answered() {
        return () -> reply.answered;
    }

    Map<?, ?> result() {
        assertTrue(String.valueOf(reply.value), reply.value instanceof Map);
        return (Map<?, ?>) reply.value;
    }

    void close() {
        screen.pause().stop().destroy();
    }

    /** Decode rounds the handler has counted (CaptureActivity.QrCount). */
    int rounds() throws Exception {
        Field f = CaptureActivity.class.getDeclaredField("QrCount");
        f.setAccessible(true);
        return f.getInt(capture);
    }
}
