// Host side, not the app: starts the app under Robolectric from its manifest and plays the Dart side from a steps file.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.android.CaptureActivity;
import com.welvinex.app.tzxmdb.FlutterMethodRouter;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.plugin.DeviceConnFactoryManager;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

/**
 * mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=FILE. A step a line, # starts a
 * comment: call METHOD [JSON] (a "@image":"FILE" entry becomes imgData, imgData3, imgData2 = NV21 and imgWidth,
 * imgHeight); link URI; permission grant|deny; allfiles grant|deny; press ID-NAME|TEXT; back; frame FILE (upright, as the screen shows
 * it); wait SECONDS; trace CODE HOUSEID [EXPIRY-NOTICE], order ORDERNO and serve HOST/PATH FILE (data of the backend stand-in). Files
 * are relative to the steps file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppStart.DevicePlayer.class, AppStart.DeviceSoundPool.class})
public class AppStart {
    /** The device's media player, which shows when a sound starts playing. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        @Override
        @Implementation
        protected void start() {
            super.start();
            System.out.println("sound playing: " + (getDataSource().equals(scanSound) ? "R.raw.scanmusic" : getDataSource()) + ", "
                    + getDurationRaw() + " ms");
        }
    }

    /** The device's sound pool, which shows when a sound starts playing. */
    @Implements(SoundPool.class)
    public static class DeviceSoundPool extends ShadowSoundPool {
        @Override
        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop, float rate, int playerId) {
            System.out.println("sound playing: sound pool sound " + soundId);
            return super._play(soundId, left, right, priority, loop, rate, playerId);
        }
    }

    private static final String CHANNEL = FlutterMethodRouter.FLUTTER_CHANNEL;
    private static volatile Integer exitStatus;
    private static DataSource scanSound;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Reply, String> pending = new LinkedHashMap<>();
    private final List<Object> answered = new ArrayList<>();
    private final List<View> windowsSeen = new ArrayList<>();
    private final ByteArrayOutputStream printer = new ByteArrayOutputStream();
    private Application app;
    private File dir;
    private BinaryMessenger messenger;
    private int toDartSeen;
    private int backendSeen;
    private int printerSeen;
    private Object printerPort;
    private boolean over;

    @Test
    public void run() throws Exception {
        File steps = new File(System.getProperty("steps", "")).getAbsoluteFile();
        if (!steps.isFile()) {
            throw new IllegalArgumentException("name a steps file: -Dsteps=path/to/steps.txt");
        }
        dir = steps.getParentFile();
        app = RuntimeEnvironment.getApplication();
        Backend.start();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The device plays the app's sound (150 ms), which Robolectric knows no media for.
        scanSound = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.scanmusic);
        ShadowMediaPlayer.addMediaInfo(scanSound, new ShadowMediaPlayer.MediaInfo(150, 0));
        // The device's shared storage volume, which Environment.isExternalStorageManager looks at.
        ShadowEnvironment.addExternalDir("emulated");
        // System.exit would end this JVM: it ends the run instead.
        System.setSecurityManager(new SecurityManager() {
            // Allows every permission, unlike the default SecurityManager, which checks each one
            // against the access policy and throws when it is not granted. Only checkExit here
            // refuses anything.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus = status;
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            System.out.println("application " + app.getClass().getName());
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            for (String line : Files.readAllLines(steps.toPath())) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#") && !over) {
                    System.out.println("> " + line);
                    String[] words = line.split("\\s+", 2);
                    try {
                        step(words[0], words.length > 1 ? words[1] : "");
                    } catch (RuntimeException e) {
                        System.out.println("step failed: " + e);
                    }
                    settle(2000);
                }
            }
            settle(20000);
            for (String method : pending.values()) {
                System.out.println("no reply to " + method);
            }
        } finally {
            System.setSecurityManager(null);
            Backend.stop();
        }
    }

    private void step(String command, String rest) throws Exception {
        String[] words = rest.split("\\s+");
        Activity front = screens.get(screens.size() - 1).get();
        switch (command) {
            case "call":
                Reply reply = new Reply();
                pending.put(reply, words[0]);
                String json = rest.substring(words[0].length()).trim();
                messenger.call(CHANNEL, words[0], json.isEmpty() ? null : dart(JSON.parse(json)), reply);
                break;
            case "allfiles":
                shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                        app.getApplicationInfo().uid, app.getPackageName(), rest.equals("grant") ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
                break;
            case "link":
                launch(new Intent(Intent.ACTION_VIEW, Uri.parse(rest)));
                break;
            case "permission":
                for (int k = screens.size() - 1; k >= 0; k--) {
                    Activity a = screens.get(k).get();
                    ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
                    if (request != null && !answered.contains(request)) {
                        answered.add(request);
                        boolean grant = rest.equals("grant");
                        int[] results = new int[request.requestedPermissions.length];
                        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                        if (grant) {
                            shadowOf(app).grantPermissions(request.requestedPermissions);
                        } else {
                            shadowOf(app).denyPermissions(request.requestedPermissions);
                        }
                        // Answered the system's way, which also lets the activity ask again.
                        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
                        return;
                    }
                }
                throw new IllegalStateException("no permission request is waiting");
            case "press":
                List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
                for (int k = windows.size() - 1; k >= 0; k--) {
                    View v = find(windows.get(k), rest);
                    while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) {
                        v = (View) v.getParent();
                    }
                    if (v != null) {
                        v.performClick();
                        return;
                    }
                }
                throw new IllegalStateException("nothing to press named " + rest);
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else {
                    front.onBackPressed();
                }
                break;
            case "frame":
                if (!(front instanceof CaptureActivity)) {
                    throw new IllegalStateException("the scan screen is not open");
                }
                Camera camera = ((CaptureActivity) front).getCameraManager().getCamera();
                Camera.Size size = camera.getParameters().getPreviewSize();
                // The sensor (orientation 90) sees the upright picture turned back a quarter.
                Matrix turn = new Matrix();
                turn.postRotate(-90);
                Bitmap image = image(rest);
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), turn, true);
                shadowOf(camera).invokePreviewCallback(nv21(Bitmap.createScaledBitmap(image, size.width, size.height, true)));
                break;
            case "wait":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (Double.parseDouble(rest) * 1000)));
                break;
            case "trace":
                Backend.traces.put(words[0], new Backend.Trace(words[1], words.length > 2 ? rest.split("\\s+", 3)[2] : null));
                break;
            case "order":
                Backend.orders.add(rest);
                break;
            case "serve":
                Backend.files.put(words[0], Files.readAllBytes(new File(dir, words[1]).toPath()));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + command);
        }
    }

    /** Runs the main looper, the screens and services the app starts, for half a second and until every call is answered or ms pass. */
    private void settle(long ms) throws Exception {
        long start = System.currentTimeMillis();
        long end = start + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                launch(intent);
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                System.out.println("service " + intent.getComponent().getShortClassName());
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen.get().isFinishing()) {
                    screens.remove(screen);
                    System.out.println("closed " + screen.get().getLocalClassName());
                    (screen.get().isResumed() ? screen.pause() : screen).stop().destroy();
                }
            }
            if (!screens.isEmpty() && !screens.get(screens.size() - 1).get().isResumed()) {
                screens.get(screens.size() - 1).resume();
            }
            if (!over && (exitStatus != null || screens.isEmpty())) {
                over = true;
                pending.clear();
                System.out.println(exitStatus != null ? "the app called System.exit(" + exitStatus + ")" : "no screen left");
            }
            report();
        } while ((!pending.isEmpty() || System.currentTimeMillis() < start + 500) && System.currentTimeMillis() < end);
    }

    private void launch(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            System.out.println("asks for " + Arrays.toString(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        ComponentName c = intent.resolveActivity(app.getPackageManager());
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            System.out.println("intent for outside the app: " + intent + " data " + intent.getData() + " " + intent.getExtras());
            return;
        }
        if (!screens.isEmpty() && screens.get(screens.size() - 1).get().isResumed()) {
            screens.get(screens.size() - 1).pause();
        }
        ActivityController<? extends Activity> screen =
                Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        System.out.println("opened " + screen.get().getLocalClassName());
        if (screen.get() instanceof FlutterFragmentActivity) {
            messenger = ((FlutterFragmentActivity) screen.get()).getFlutterEngine().getDartExecutor().getBinaryMessenger();
            toDartSeen = 0;
        }
        createSurfaces(screen.get().getWindow().getDecorView());
    }

    /** The display gives every SurfaceView its surface. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    private static View find(View view, String name) {
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // an id made at run time
        }
        if (view.isShown() && (name.equals(id) || view instanceof TextView && name.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints what is new: replies, calls to Dart, requests to the backend, bytes to the printer. */
    private void report() throws Exception {
        for (Reply r : new ArrayList<>(pending.keySet())) {
            if (r.answered) {
                System.out.println("reply " + pending.remove(r) + ": " + (r.error || r.notImplemented ? r : text(r.value)));
            }
        }
        List<MethodCall> toDart = messenger.toDart(CHANNEL);
        for (; toDartSeen < toDart.size(); toDartSeen++) {
            System.out.println("to dart " + toDart.get(toDartSeen).method + ": " + text(toDart.get(toDartSeen).arguments));
        }
        for (; backendSeen < Backend.received.size(); backendSeen++) {
            System.out.println("backend got " + Backend.received.get(backendSeen));
        }
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (!windowsSeen.contains(window) && screens.stream().noneMatch(screen -> screen.get().getWindow().getDecorView() == window)) {
                windowsSeen.add(window);
                System.out.println("shows:" + texts(window));
            }
        }
        ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
        if (vibrator.isVibrating()) {
            System.out.println("phone vibrates " + vibrator.getMilliseconds() + " ms");
            // Seen, so that the next vibration shows too.
            ShadowVibrator.reset();
        }
        DeviceConnFactoryManager manager = DeviceConnFactoryManager.getDeviceConnFactoryManager();
        if (manager != null && manager.mPort != null && manager.mPort != printerPort) {
            printerPort = manager.mPort;
            Field socket = DeviceConnFactoryManager.BluetoothPort.class.getDeclaredField("socket");
            socket.setAccessible(true);
            InputStream sink = shadowOf((BluetoothSocket) socket.get(printerPort)).getOutputStreamSink();
            // Robolectric hands every device one socket: the next connection gets a socket of its own, as with a printer.
            ShadowBluetoothDevice.reset();
            Thread drain = new Thread(() -> {
                try {
                    for (int b; (b = sink.read()) >= 0; ) {
                        synchronized (printer) {
                            printer.write(b);
                        }
                    }
                } catch (Exception e) {
                    // the port was closed
                }
            });
            drain.setDaemon(true);
            drain.start();
        }
        synchronized (printer) {
            if (printer.size() > printerSeen) {
                System.out.println("printer got " + new String(printer.toByteArray(), printerSeen, printer.size() - printerSeen,
                        Charset.forName("GB18030")).replaceAll("[\\x00-\\x09\\x0b\\x0c\\x0e-\\x1f]", "."));
                printerSeen = printer.size();
            }
        }
    }

    /** The texts of the views shown in a window (dialog or popup). */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView && view.isShown() ? " [" + ((TextView) view).getText() + "]" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String text(Object value) {
        return value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : JSON.toJSONString(value);
    }

    /** JSON as the Dart codec delivers it: HashMap, ArrayList, Integer or Long, Double, String. */
    private Object dart(Object json) throws Exception {
        if (json instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet()) {
                map.put(String.valueOf(e.getKey()), dart(e.getValue()));
            }
            Object file = map.remove("@image");
            if (file != null) {
                Bitmap image = image((String) file);
                byte[] nv21 = nv21(image);
                int y = image.getWidth() * image.getHeight();
                int half = (nv21.length - y) / 2;
                map.put("imgData", Arrays.copyOfRange(nv21, 0, y));
                map.put("imgData3", Arrays.copyOfRange(nv21, y, y + half));
                map.put("imgData2", Arrays.copyOfRange(nv21, y + half, nv21.length));
                map.put("imgWidth", image.getWidth());
                map.put("imgHeight", image.getHeight());
            }
            return map;
        }
        if (json instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object o : (List<?>) json) {
                list.add(dart(o));
            }
            return list;
        }
        return json instanceof BigDecimal ? ((BigDecimal) json).doubleValue() : json;
    }

    /** The image file, cut to even sides as camera frames are. */
    private Bitmap image(String name) {
        File file = new File(name).isAbsolute() ? new File(name) : new File(dir, name);
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        if (image == null) {
            throw new IllegalArgumentException("not an image: " + file);
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth() & ~1, image.getHeight() & ~1);
    }

    /** NV21: the Y plane, then V and U interleaved for each 2x2 block (BT.601). */
    private static byte[] nv21(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] out = new byte[w * h * 3 / 2];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int r = (pixels[j * w + i] >> 16) & 0xff;
                int g = (pixels[j * w + i] >> 8) & 0xff;
                int b = pixels[j * w + i] & 0xff;
                out[j * w + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (j % 2 == 0 && i % 2 == 0) {
                    out[w * h + j / 2 * w + i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[w * h + j / 2 * w + i + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }
}
