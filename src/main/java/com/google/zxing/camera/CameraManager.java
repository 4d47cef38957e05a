/*
 * Owns the back camera for the scan screen: opens it on the preview surface in portrait
 * orientation, starts and stops the preview, hands single preview frames to a Handler on request,
 * switches the torch and works out the framing rectangle, the square between the title bar and the
 * description text that the viewfinder draws and the decoder reads.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public final class CameraManager {

    private final Context context;
    private Camera camera;
    /**
     * Preview size as the sensor delivers it (landscape, x wider than y); frames are turned a
     * quarter turn clockwise before decoding, so a frame is cameraResolution.y wide on screen.
     */
    private Point cameraResolution;
    private Rect framingRect;
    private boolean previewing;
    private int marginTop;
    private int marginBottom;
    private final PreviewCallback previewCallback = new PreviewCallback();

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Top and bottom limits of the framing rectangle in screen pixels; a bottom that is not below
     * the top (views not laid out yet) leaves the whole screen height.
     */
    public synchronized void setMargin(int top, int bottom) {
        marginTop = top;
        marginBottom = bottom;
        framingRect = null;
    }

    /**
     * Opens the back camera and shows its preview on the given surface; a device without a camera
     * or a camera that can't be had throws, which the caller reports as a camera error.
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
            if (theCamera == null) {
                throw new IOException("Camera.open() failed");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);
        Camera.Size size = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            framingRect = null;
        }
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Asks for the next preview frame; it arrives at handler as message what with arg1 width,
     * arg2 height and obj the NV21 bytes. Only one frame is delivered per request.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Square of three quarters of the screen width, or less when the space between the margins
     * is smaller, centred horizontally and between the margins; in screen pixels.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int top = marginTop;
            int bottom = marginBottom > marginTop ? marginBottom : metrics.heightPixels;
            int size = Math.min(metrics.widthPixels * 3 / 4, bottom - top);
            int left = (metrics.widthPixels - size) / 2;
            int frameTop = top + (bottom - top - size) / 2;
            framingRect = new Rect(left, frameTop, left + size, frameTop + size);
        }
        return framingRect;
    }

    /**
     * The framing rectangle in the coordinates of a preview frame turned upright (a quarter turn
     * clockwise), or null before the camera is open.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (cameraResolution == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect rect = new Rect(getFramingRect());
        rect.left = rect.left * cameraResolution.y / metrics.widthPixels;
        rect.right = rect.right * cameraResolution.y / metrics.widthPixels;
        rect.top = rect.top * cameraResolution.x / metrics.heightPixels;
        rect.bottom = rect.bottom * cameraResolution.x / metrics.heightPixels;
        return rect;
    }

    /**
     * Switches the torch on or off where the device has a flash that supports it; does nothing
     * while the camera is closed.
     */
    public synchronized void openFlash(Context context, boolean open) {
        if (camera == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Forwards one frame to the handler set by requestPreviewFrame and forgets the handler, so a
     * frame arriving without a request is dropped.
     */
    private final class PreviewCallback implements Camera.PreviewCallback {
        private Handler previewHandler;
        private int previewMessage;

        synchronized void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public synchronized void onPreviewFrame(byte[] data, Camera camera) {
            Point resolution = cameraResolution;
            if (previewHandler != null && resolution != null) {
                previewHandler.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
                previewHandler = null;
            }
        }
    }
}
