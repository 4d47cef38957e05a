package com.welvinex.app.tzxmdb.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welvinex.app.tzxmdb.MainActivity;
import com.welvinex.app.tzxmdb.update.Constant;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Reply;

/** Frame crops, the hand-held QR decode and the file QR decode, through the channel. */
@RunWith(RobolectricTestRunner.class)
public class CropDecodeTest {
    static final String CH = "com.welvinex.tool.dev/rzt";
    static final int W = 320, H = 240;
    BinaryMessenger messenger;

    @Before
    public void start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = a.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    Object call(String method, Object args) {
        Reply r = new Reply();
        messenger.call(CH, method, args, r);
        return r.await();
    }

    /**
     * A 320x240 NV21 frame as the camera sends it: a QR code in the middle (x 60..260, y 20..220)
     * and a black band along the left edge (x < 40), which a clockwise turn puts on top.
     */
    static HashMap<String, Object> frame(double x, double y, double w, double h) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode("TZ-QR-0415", BarcodeFormat.QR_CODE, 200, 200);
        byte[] luma = new byte[W * H];
        for (int py = 0; py < H; py++) {
            for (int px = 0; px < W; px++) {
                boolean dark = px < 40 || px >= 60 && px < 260 && py >= 20 && py < 220 && qr.get(px - 60, py - 20);
                luma[py * W + px] = (byte) (dark ? 0 : 255);
            }
        }
        byte[] v = new byte[W * H / 4], u = new byte[W * H / 4];
        Arrays.fill(v, (byte) 128);
        Arrays.fill(u, (byte) 128);
        HashMap<String, Object> args = new HashMap<>();
        args.put("imgData", luma);
        args.put("imgData2", u);
        args.put("imgData3", v);
        args.put("imgWidth", W);
        args.put("imgHeight", H);
        args.put("x", x);
        args.put("y", y);
        args.put("width", w);
        args.put("height", h);
        return args;
    }

    @Test
    public void cropsAreTurnedClockwiseCutAndSaved() throws Exception {
        String[][] jobs = {{"convertImageToPng", "zrdidentify.jpg"}, {"convertHandImage", "environment_zrd.jpg"},
                {"convertImageQr", "custom_zrd.jpg"}, {"convertImageOcr", "ocr_zrd.jpg"}};
        for (String[] job : jobs) {
            Object path = call(job[0], frame(10, 0, 220, 270));
            assertEquals(job[0], Constant.PATH_PIC + "/" + job[1], path);
            Bitmap saved = BitmapFactory.decodeFile((String) path);
            assertEquals(220, saved.getWidth());
            assertEquals(270, saved.getHeight());
            // The band on the frame's left edge is on top after a clockwise turn.
            assertTrue(Color.red(saved.getPixel(100, 10)) < 60);
            assertTrue(Color.red(saved.getPixel(100, 265)) > 200);
            // 240 wide after the turn: a rectangle reaching x 250 is outside.
            assertEquals(job[0], "", call(job[0], frame(30, 0, 220, 100)));
        }
        // Dart hands the saved QR crop back for decoding.
        assertEquals("TZ-QR-0415", call("detectQRImageByQR", map("path", Constant.PATH_PIC + "/custom_zrd.jpg")));
        Object blank = call("convertImageOcr", frame(10, 270, 220, 50));
        assertEquals("", call("detectQRImageByQR", map("path", (String) blank)));
    }

    @Test
    public void handQrFallsBackToNativeDecoder() throws Exception {
        // The band above the code spoils ZXing's pure-barcode reading, so the native decoder reads it.
        assertEquals("TZ-QR-0415", call("detectQRImageHandByQR", frame(10, 0, 220, 270)));
        assertEquals("", call("detectQRImageHandByQR", frame(10, 270, 220, 50)));
        // A rectangle outside the frame is answered too, so the method name is free again.
        assertEquals("", call("detectQRImageHandByQR", frame(30, 0, 220, 100)));
    }

    static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> m = new HashMap<>();
        m.put(key, value);
        return m;
    }
}
