/*
 * Runs the scan loop of CaptureActivity. It starts the camera preview and a decode thread; each
 * preview frame is turned upright, cut to the framing rectangle and searched with ZXing for every
 * code in it. Found codes go back to the activity as R.id.decode_succeeded with their texts in
 * reading order (top to bottom, then left to right) and the saved crop's path; a frame without a
 * code asks for the next frame. Every round is counted through changeQrCount. About once a second
 * the crop of a frame without a code is saved where getFinishResult reads it and, while the
 * activity is in front, handed to BitmapService for OCR. On pages with the countdown the manual
 * button is shown after a few seconds.
 */
package com.google.zxing.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.decode.BitmapService;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

    /**
     * Delay before the manual button appears on the pages with the countdown.
     */
    private static final long HAND_DELAY_MS = 5000;
    /**
     * Least time between two saved crops, and so between two OCR passes.
     */
    private static final long SAVE_INTERVAL_MS = 1000;

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final int pageType;
    private final Map<DecodeHintType, Object> hints;
    private final QRCodeMultiReader qrReader = new QRCodeMultiReader();
    private final GenericMultipleBarcodeReader multiReader = new GenericMultipleBarcodeReader(new MultiFormatReader());
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;
    private int round;
    private int ocrCount;
    private long ocrTime;
    /**
     * Decode thread only: uptime of the last saved crop.
     */
    private long saveTime = -SAVE_INTERVAL_MS;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    private final Runnable showHand = new Runnable() {
        @Override
        public void run() {
            activity.showBtn();
        }
    };

    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager, int pageType, String storeBean, String userBean, boolean canUpdate, String companyCode) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        this.pageType = pageType;
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
        if (!(pageType == 3 || pageType == 5 || pageType == 6 || pageType == 8)) {
            postDelayed(showHand, HAND_DELAY_MS);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (state == State.DONE) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            String type = bundle.getString("type");
            if (!"OCR".equals(type)) {
                activity.changeQrCount(++round);
            }
            activity.handleDecode((String[]) message.obj, null, 1.0f, bundle.getString("barcode_bitmap_pic"), type);
        } else if (message.what == R.id.decode_failed) {
            activity.changeQrCount(++round);
            // arg1 is 1 when the frame's crop was just saved; pages 6 and 8 read only codes.
            if (message.arg1 == 1 && pageType != 6 && pageType != 8 && activity.isInFront()) {
                Intent intent = new Intent(activity, BitmapService.class);
                intent.putExtra("bitmap", FileUtils.environmentImageFile.getAbsolutePath());
                intent.putExtra("count", ocrCount);
                intent.putExtra("time", ocrTime);
                intent.putExtra("form", pageType);
                activity.startService(intent);
                ocrCount++;
                ocrTime = System.currentTimeMillis();
            }
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * Asks for a new frame unless one is already being decoded.
     */
    public void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            activity.drawViewfinder();
        }
    }

    /**
     * Stops the preview and the decode thread and drops results still queued; the camera itself
     * is closed by the caller.
     */
    public void quitSynchronously() {
        state = State.DONE;
        removeCallbacks(showHand);
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Decode thread: width and height are the frame's as the sensor delivers it (NV21).
     */
    private void decode(byte[] data, int width, int height) {
        byte[] upright = rotate(data, width, height);
        int uprightWidth = height;
        int uprightHeight = width;
        Rect rect = cameraManager.getFramingRectInPreview();
        if (rect == null) {
            Message.obtain(this, R.id.decode_failed).sendToTarget();
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight,
                rect.left, rect.top, rect.width(), rect.height(), false);
        String[] texts = decodeAll(new BinaryBitmap(new HybridBinarizer(source)));
        if (texts != null) {
            Bitmap crop = crop(upright, uprightWidth, uprightHeight, rect);
            if (crop != null) {
                FileUtils.saveStandardCode(crop);
            }
            Message message = Message.obtain(this, R.id.decode_succeeded, texts);
            Bundle bundle = new Bundle();
            bundle.putString("barcode_bitmap_pic", FileUtils.standardImageFile.getAbsolutePath());
            bundle.putString("type", "QRCode");
            message.setData(bundle);
            message.sendToTarget();
        } else {
            int saved = 0;
            long now = SystemClock.uptimeMillis();
            if (now - saveTime >= SAVE_INTERVAL_MS) {
                saveTime = now;
                Bitmap crop = crop(upright, uprightWidth, uprightHeight, rect);
                if (crop != null) {
                    FileUtils.saveEnvironmentCode(crop);
                    saved = 1;
                }
            }
            Message.obtain(this, R.id.decode_failed, saved, 0).sendToTarget();
        }
    }

    /**
     * Every code ZXing finds in the image, several QR codes and then any other kind, without
     * repeats and in reading order; null when there is none.
     */
    private String[] decodeAll(BinaryBitmap bitmap) {
        List<Result> found = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        try {
            Collections.addAll(found, qrReader.decodeMultiple(bitmap, hints));
        } catch (ReaderException e) {
            // no QR code
        }
        try {
            Collections.addAll(found, multiReader.decodeMultiple(bitmap, hints));
        } catch (ReaderException e) {
            // no other code
        }
        Collections.sort(found, new Comparator<Result>() {
            @Override
            public int compare(Result a, Result b) {
                RectF ra = bounds(a);
                RectF rb = bounds(b);
                // Codes whose centres are less than half a code apart vertically share a row.
                if (Math.abs(ra.centerY() - rb.centerY()) < Math.max(ra.height(), rb.height()) / 2) {
                    return Float.compare(ra.centerX(), rb.centerX());
                }
                return Float.compare(ra.centerY(), rb.centerY());
            }
        });
        for (Result result : found) {
            if (!texts.contains(result.getText())) {
                texts.add(result.getText());
            }
        }
        return texts.isEmpty() ? null : texts.toArray(new String[0]);
    }

    private static RectF bounds(Result result) {
        RectF rect = null;
        ResultPoint[] points = result.getResultPoints();
        if (points != null) {
            for (ResultPoint point : points) {
                if (point == null) {
                    continue;
                }
                if (rect == null) {
                    rect = new RectF(point.getX(), point.getY(), point.getX(), point.getY());
                } else {
                    rect.union(point.getX(), point.getY());
                }
            }
        }
        return rect == null ? new RectF() : rect;
    }

    /**
     * The part of an upright NV21 frame inside rect as a colour bitmap, or null when it can't be
     * encoded.
     */
    private static Bitmap crop(byte[] nv21, int width, int height, Rect rect) {
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!image.compressToJpeg(rect, 90, out)) {
            return null;
        }
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /**
     * Turns an NV21 frame a quarter turn clockwise; the result is height wide and width high.
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int frameSize = width * height;
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[frameSize + y * width + x];
                out[i++] = data[frameSize + y * width + x + 1];
            }
        }
        return out;
    }
}
