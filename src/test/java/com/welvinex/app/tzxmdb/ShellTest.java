/*
 * Checks MainActivity's shell behaviour over channel CH: the application class and launcher
 * activity given by the manifest, the reply to unknown methods, SkipActivity deep links passed on
 * to Dart, photo rotation, media-scanner broadcasts and exitApp. call waits for each answer and
 * returns the whole Reply, so a test can read value, notImplemented or errorMessage.
 */
package com.welvinex.app.tzxmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.welvinex.app.tzxmdb.base.AppManager;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Reply;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The same channel name that ScanScreen and OcrMatchTest call.
     */
    private static final String CH = "com.welvinex.tool.dev/rzt";

    private static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Waits for the answer before returning, so the Reply's fields are final when read.
     */
    private static Reply call(MainActivity activity, String method, Object args) {
        Reply reply = new Reply();
        messenger(activity).call(CH, method, args, reply);
        reply.await();
        return reply;
    }

    private static HashMap<String, Object> path(File file) {
        HashMap<String, Object> args = new HashMap<>();
        args.put("path", file.getPath());
        return args;
    }

    @Test
    public void startsFromManifestAndAnswersUnknownMethodNotImplemented() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppManager);
        // The application Robolectric builds from the manifest is the one AppManager.getInstance
        // returns.
        assertSame(app, AppManager.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // An unknown method gets the engine's not-implemented answer, not an error.
        assertTrue(call(main, "noSuchMethod", null).notImplemented);
    }

    @Test
    public void deepLinkSendsHouseIdOnceAndLinkWithoutItSendsNothing() {
        List<String> sent = new ArrayList<>();
        // The first link has a houseId and the second has none; both must pass through
        // SkipActivity to MainActivity.
        for (String link : new String[]{"tzxmdb://skip?houseId=H42", "tzxmdb://skip"}) {
            SkipActivity skip = Robolectric.buildActivity(SkipActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
            assertTrue(skip.isFinishing());
            Intent next = shadowOf(skip).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
            // Pausing and resuming gives MainActivity a second resume, so a house id sent on every
            // resume would show up twice.
            main.pause().resume();
            // Collects every call MainActivity sent toward Dart on CH for this link.
            for (MethodCall c : messenger(main.get()).toDart(CH)) {
                sent.add(c.method + "=" + c.arguments);
            }
        }
        // Across both links only one call was sent, so the id went once and the bare link sent
        // nothing.
        assertEquals("[skip_data=H42]", sent.toString());
    }

    @Test
    public void photoInfoKeyTurnsThePhotoCounterclockwise() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A 40x20 photo, blue except its left 20x20 square, which is red.
        photo.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                photo.setPixel(x, y, Color.RED);
            }
        }
        File file = new File(main.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertEquals("1", call(main, "photoInfoKey", path(file)).value);
        Bitmap turned = BitmapFactory.decodeFile(file.getPath());
        // A turn of 90 degrees counterclockwise sends (x, y) in the 40x20 photo to (y, 39 - x), so
        // width and height swap.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // The left (red) half ends at the bottom when turned counterclockwise.
        assertTrue(Color.red(turned.getPixel(10, 30)) > 200 && Color.blue(turned.getPixel(10, 30)) < 50);
        // Pixel (10, 10) comes from old (29, 10), in the blue half.
        assertTrue(Color.blue(turned.getPixel(10, 10)) > 200 && Color.red(turned.getPixel(10, 10)) < 50);
    }

    @Test
    public void savePhotoKeyAsksTheMediaScannerForTheFile() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The file is never written; savePhotoKey only passes its path on.
        File file = new File(main.getCacheDir(), "saved.jpg");
        assertEquals("1", call(main, "savePhotoKey", path(file)).value);
        List<Intent> scans = new ArrayList<>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                assertEquals(Uri.fromFile(file), i.getData());
                scans.add(i);
            }
        }
        // Every scan broadcast names this file, and there are exactly two of them.
        assertEquals(2, scans.size());
    }

    @Test
    public void exitAppFinishesAndExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // System.exit would end the test JVM: a security manager turns it into an exception,
        // which the engine answers as an error.
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check lets the finally block remove this manager
            // again.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        Reply reply;
        try {
            reply = call(main, "exitApp", null);
        } finally {
            // Removed whatever happens, so the rest of the run can exit normally.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        // The exception's message shows that exitApp asked for status 0.
        assertEquals("exit 0", reply.errorMessage);
    }
}
