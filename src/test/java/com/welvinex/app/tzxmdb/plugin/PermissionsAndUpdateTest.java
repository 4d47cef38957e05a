/*
 * Boots MainActivity under Robolectric and calls its permission and update methods by name over
 * the Flutter channel, then acts as the user. Each step grants or denies the latest system
 * request, idles the main looper, and reads the popup, dialog, toast or started intent the app
 * shows in response. A reply stays open across those steps. So start hands back a Reply that is
 * awaited only after the answers that lead the app to reply "0" or "1". The update test serves
 * fixed bytes from a loopback HTTP server, then checks both the install intent and the saved file.
 */
package com.welvinex.app.tzxmdb.plugin;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvinex.app.tzxmdb.FlutterMethodRouter;
import com.welvinex.app.tzxmdb.MainActivity;
import com.welvinex.app.tzxmdb.R;
import com.zhy.http.okhttp.OkHttpUtils;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Reply;

/** The permission methods and requestStoragePermission through MainActivity and the channel, answered as a user would. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsAndUpdateTest {
    private MainActivity activity;
    private BinaryMessenger messenger;
    /**
     * Shadow of the application, where grants and denials are recorded so that the app's later
     * permission checks agree with the results the test delivers.
     */
    private ShadowApplication app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        app = shadowOf(activity.getApplication());
        // The device's shared storage volume, which Environment.isExternalStorageManager looks at.
        ShadowEnvironment.addExternalDir("emulated");
    }

    /**
     * Returns without waiting, because the reply usually comes only after answer has played the
     * user's choice.
     */
    private Reply start(String method, Object args) {
        Reply reply = new Reply();
        messenger.call(FlutterMethodRouter.FLUTTER_CHANNEL, method, args, reply);
        // Runs whatever the call posted to the main thread, so a popup or permission request is
        // already up when the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return reply;
    }

    /** The user answers the system prompt, which must ask for exactly these permissions. */
    private void answer(boolean grant, String... expected) {
        // Takes the most recent request. assertArrayEquals also checks the order, so a request
        // that asks for the same permissions in another order fails.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(expected, request.requestedPermissions);
        int[] results = new int[expected.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // The shadow's grant state is set before the result is dispatched, because the app may
        // re-check permissions while handling it.
        if (grant) {
            app.grantPermissions(expected);
        } else {
            app.denyPermissions(expected);
        }
        // Delivered as the system's permission screen returns it (this also ends the pending request).
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", expected)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" prefix makes Activity route this result to its
        // permission-result handling rather than to onActivityResult.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, data);
        // Lets the app react on the main thread, by showing the next prompt, a dialog, or sending
        // its reply, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The explanation popup is up with its text while the system asks. */
    private PopupWindow popupShowing(String text) {
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Matches with contains, so only the permission's name has to appear in the popup's longer
        // text.
        assertTrue(((TextView) popup.getContentView().findViewById(R.id.tv_content)).getText().toString().contains(text));
        return popup;
    }

    private void assertSettingsOpened() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next activity started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    /** The refusal dialog is showing with its title; its positive button leads to the app's settings page. */
    private void refuseDialogLeadsToSettings(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Pressing the positive button must also dismiss the dialog, not only open the settings.
        assertFalse(dialog.isShowing());
        assertSettingsOpened();
    }

    private void allFilesAccess(int mode) {
        // Sets the MANAGE_EXTERNAL_STORAGE app-op for this app's uid and package. MODE_ALLOWED
        // counts as held, and MODE_ERRORED as not held.
        shadowOf((AppOpsManager) activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    @Test
    public void albumRefusedThenGrantedThenHeld() {
        Reply reply = start("photoAlibumpermissions", null);
        PopupWindow popup = popupShowing("存储权限");
        // The explanation popup must close once the system prompt is answered, even on a refusal.
        answer(false, WRITE_EXTERNAL_STORAGE);
        assertEquals("0", reply.await());
        assertFalse(popup.isShowing());
        refuseDialogLeadsToSettings("所需权限已被拒绝，请前往设置中手动打开存储权限才能使用该功能");

        // A refused permission is asked for again on the next call, not answered "0" from memory.
        reply = start("photoAlibumpermissions", null);
        answer(true, WRITE_EXTERNAL_STORAGE);
        assertEquals("1", reply.await());

        // Once storage is held, the third call must reply "1" without any new request. assertSame
        // shows the last recorded request is still the old one.
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        assertEquals("1", start("photoAlibumpermissions", null).await());
        assertSame(last, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void cameraAsksOneAtATimeThenNeedsAllFilesAccess() {
        // All-files access is withheld first, so granting the three runtime permissions is not
        // enough on its own.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        Reply reply = start("camerapermissions", null);
        popupShowing("相机权限");
        // Each permission is asked in its own request, in this order: camera, storage, phone
        // state. Each comes with its own popup text.
        answer(true, CAMERA);
        popupShowing("存储权限");
        answer(true, WRITE_EXTERNAL_STORAGE);
        popupShowing("读取手机状态权限");
        answer(true, READ_PHONE_STATE);
        // All three held: without all-files access the manager dialog comes up and the call fails.
        assertEquals("0", reply.await());
        AlertDialog manager = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Android 11 需要授予所有文件的管理权限", shadowOf(manager).getMessage().toString());
        manager.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, forResult.intent.getAction());
        // 153 is the request code the app passes when it opens the all-files settings page for a
        // result.
        assertEquals(153, forResult.requestCode);

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // No answer is played here: the "1" proves that no prompt was needed once every permission
        // and all-files access are held.
        assertEquals("1", start("camerapermissions", null).await());

        // Phone state taken back in the settings: that step is asked again, and refused.
        app.denyPermissions(READ_PHONE_STATE);
        reply = start("camerapermissions", null);
        answer(false, READ_PHONE_STATE);
        assertEquals("0", reply.await());
        refuseDialogLeadsToSettings("所需权限已被拒绝，请前往设置中手动打开读取手机状态权限才能使用该功能");
    }

    @Test
    public void cameraOnlyRefusedThenCameraAndStorage() {
        Reply reply = start("camerapermissionsOnly", null);
        // A refused camera ends the call at once, with no storage request after it.
        answer(false, CAMERA);
        assertEquals("0", reply.await());
        refuseDialogLeadsToSettings("所需权限已被拒绝，请前往设置中手动打开相机权限才能使用该功能");

        reply = start("camerapermissionsOnly", null);
        answer(true, CAMERA);
        // After the camera grant, storage follows as a second, separate request within the same
        // call.
        answer(true, WRITE_EXTERNAL_STORAGE);
        assertEquals("1", reply.await());
    }

    @Test
    public void bluetoothRefusedThenGranted() {
        // All five permissions go out in one request, in exactly this order.
        String[] set = {BLUETOOTH, BLUETOOTH_ADMIN, BLUETOOTH_CONNECT, BLUETOOTH_SCAN, ACCESS_FINE_LOCATION};
        Reply reply = start("blue_permission", null);
        answer(false, set);
        assertEquals("0", reply.await());
        assertEquals("该应用已拒绝扫码相关权限", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("蓝牙连接需要蓝牙，定位权限", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertSettingsOpened();

        reply = start("blue_permission", null);
        answer(true, set);
        assertEquals("1", reply.await());
    }

    @Test
    public void updateDeclinedOrForcedDownloadsAndInstalls() throws Exception {
        final byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) {
            // Multiplying by 31 gives a pattern that repeats only every 256 bytes, so a truncated
            // or reordered download fails the byte comparison.
            apk[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app.apk", exchange -> {
            // Declares the exact length, so the response is sent with a Content-Length of 50000.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(apk);
            }
        });
        server.start();
        // Gives OkHttpUtils a client before the app downloads through it.
        OkHttpUtils.initClient(new OkHttpClient());
        try {
            HashMap<String, String> args = new HashMap<>();
            args.put("version", "202501010800");
            args.put("url", "http://localhost:" + server.getAddress().getPort() + "/app.apk");
            args.put("notes", "1.修复已知问题");
            args.put("versionCode", "1");
            args.put("forceFlag", "0");
            // The expected target: the update folder under external storage, with the file named
            // after the version argument.
            File file = new File(Environment.getExternalStorageDirectory(), "tzxmdb/tzxmdb_202501010800.apk");

            Reply reply = start("requestStoragePermission", args);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("1.修复已知问题", shadowOf(offer).getMessage().toString());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals("0", reply.await());
            // Declining must reply "0" and leave no downloaded file behind.
            assertFalse(file.exists());

            args.put("forceFlag", "1");
            reply = start("requestStoragePermission", args);
            offer = ShadowAlertDialog.getLatestAlertDialog();
            // With forceFlag "1", the offer can be neither cancelled nor declined: it is not
            // cancelable and its negative button is hidden.
            assertFalse(shadowOf(offer).isCancelable());
            assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The "1" comes with the click, before the download ends, so the install intent is
            // polled for below.
            assertEquals("1", reply.await());

            Intent install = null;
            // Polls every 20 ms for up to 10 s, idling the main looper each time so the download's
            // completion can start the install activity.
            for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // A content URI from the app's file provider, pointing at the same relative path as
            // the saved file. FLAG_GRANT_READ_URI_PERMISSION lets the installer read it.
            assertEquals("content://com.welvinex.app.tzxmdb.fileprovider/tzxmdb/tzxmdb_202501010800.apk", install.getDataString());
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            // Stops the server even when an assertion fails. A delay of 0 stops it at once.
            server.stop(0);
        }
    }
}
