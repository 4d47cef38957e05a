/*
 * Sends blue_connect, blue_printer and playSound over FLUTTER_CHANNEL to a real MainActivity, with
 * Robolectric shadows in place of the Bluetooth socket, MediaPlayer and Vibrator. The print test
 * connects first, then sends a product list as JSON. It reads what was written to the socket's
 * output sink, decodes it as GB18030, and splits it on the PRINT command, checking for one TSC
 * label per item in list order. The error test shows that failing calls reply "0" while successful
 * connect and print reply "".
 */
package com.welvinex.app.tzxmdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.media.MediaPlayer;
import android.os.Vibrator;

import io.flutter.plugin.common.BinaryMessenger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.Reply;

/** blue_connect, blue_printer and playSound through MainActivity and the channel. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintAndSoundTest {
    /**
     * Used both to connect and, later, to look up the socket that the printing code wrote to.
     */
    private static final String MAC = "00:11:22:AA:BB:CC";
    private MainActivity activity;
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /**
     * Returns what Reply.await gives for this call, so each test reads the channel answer as a
     * plain value.
     */
    private Object call(String method, Object args) {
        Reply reply = new Reply();
        messenger.call(FlutterMethodRouter.FLUTTER_CHANNEL, method, args, reply);
        return reply.await();
    }

    private static HashMap<String, Object> args(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * The weight goes in as a JSON number taken from the Java double, so 8.0 is sent as 8.0 and is
     * expected back as "8.0kg".
     */
    private static String item(String code, double weight, String producer) {
        return "{\"traceCode\":\"" + code + "\",\"url\":\"https://trace.example/c?id=" + code
                + "\",\"weight\":" + weight + ",\"unit\":\"kg\",\"slaughterhouseName\":\"" + producer + "\"}";
    }

    @Test
    public void connectThenPrintWritesOneTscLabelPerItem() throws Exception {
        assertEquals("", call("blue_connect", args("mac", MAC)));
        String json = "[{\"productName\":\"五花肉\",\"list\":[" + item("T1001", 12.5, "东升屠宰场") + ","
                + item("T1002", 8.0, "东升屠宰场") + "]},"
                + "{\"productName\":\"精修猪后腿肉\",\"list\":[" + item("T2001", 3.25, "西岭食品厂") + "]}]";
        assertEquals("", call("blue_printer", args("contentList", json)));

        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String sent = "";
        long deadline = System.currentTimeMillis() + 10000;
        // With limit -1 the split keeps the trailing empty piece, so a length of 4 means three
        // PRINT commands have arrived; it gives up after 10 s.
        while (sent.split("PRINT 1,1\r\n", -1).length < 4 && System.currentTimeMillis() < deadline) {
            if (sink.available() > 0) {
                byte[] buf = new byte[sink.available()];
                out.write(buf, 0, sink.read(buf));
                // The whole buffer is decoded again after each read, so a Chinese character split
                // across two reads still decodes once both halves are in.
                sent = new String(out.toByteArray(), "GB18030");
            } else {
                Thread.sleep(20);
            }
        }
        assertTrue(socket.isConnected());
        String[] labels = sent.split("PRINT 1,1\r\n", -1);
        assertEquals(sent, 4, labels.length);
        // Nothing follows the last PRINT command.
        assertEquals("", labels[3]);
        // Columns are code, weight text, producer, quoted product name and the x,y scale used in
        // the name's TEXT command.
        String[][] expected = {
                {"T1001", "12.5kg", "东升屠宰场", "\"五花肉\"", "2,2"},
                {"T1002", "8.0kg", "东升屠宰场", "\"五花肉\"", "2,2"},
                {"T2001", "3.25kg", "西岭食品厂", "\"精修猪后腿肉\"", "1,1"}};
        for (int i = 0; i < 3; i++) {
            String label = labels[i];
            String[] e = expected[i];
            assertTrue(label, label.startsWith("SIZE 54 mm,40 mm\r\nGAP 2 mm,0 mm\r\n"));
            assertTrue(label, label.contains("CLS\r\n"));
            assertTrue(label, label.contains("TEXT 50,26,\"2\",0,1,1,\"" + e[0] + "\"\r\n"));
            assertTrue(label, label.contains("QRCODE 255,74,Q,4,A,0,\"https://trace.example/c?id=" + e[0] + "\"\r\n"));
            // Names of at most five characters are drawn at double size.
            assertTrue(label, label.contains("TEXT 0,74,\"TSS24.BF2\",0," + e[4] + "," + e[3] + "\r\n"));
            assertTrue(label, label.contains(",\"产品重量：" + e[1] + "\"\r\n"));
            // Only the shape of the production date is checked, since the input gives no date.
            assertTrue(label, label.matches("(?s).*,\"生产日期：\\d{4}-\\d{2}-\\d{2}\"\r\n.*"));
            assertTrue(label, label.contains(",\"生产单位：" + e[2] + "\"\r\n"));
        }
    }

    @Test
    public void missingMacMissingContentAndBadJsonReplyZero() {
        // A missing mac, a missing contentList and truncated JSON each reply "0".
        assertEquals("0", call("blue_connect", new HashMap<String, Object>()));
        assertEquals("0", call("blue_printer", new HashMap<String, Object>()));
        assertEquals("0", call("blue_printer", args("contentList", "[{\"productName\":")));
    }

    @Test
    public void playSoundBeepsVibratesAndRepliesZero() {
        // Registers a 60 s duration for the scanmusic resource URI so the shadow player can
        // prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName()
                + "/" + R.raw.scanmusic), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer created from here on, so the count shows that playSound made
        // exactly one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        // playSound takes no arguments and replies "0" even on success; the beep and the vibration
        // are checked below.
        assertEquals("0", call("playSound", null));

        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
    }
}
