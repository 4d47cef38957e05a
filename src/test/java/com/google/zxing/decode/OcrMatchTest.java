/*
 * Checks OCR text matching against a house list kept in Flutter's shared preferences, reached
 * three ways: the detectQRImageByOCR channel method, CodePlugin.dealList, and BitmapService's
 * onHandleIntent and dealList. Before each test it builds MainActivity, resets SpUtils' cached
 * preferences, stores one house with code A12 and maxNum 40, saves a blank 120x40 bitmap through
 * FileUtils.saveOcrCode, and subscribes the test to the default EventBus. BitmapService's posts
 * are gathered in order in events, while its scan records are read back from AppManager.
 */
package com.google.zxing.decode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.google.zxing.bean.MessageEvent;
import com.google.zxing.bean.TempScanInfo;
import com.welvinex.app.tzxmdb.MainActivity;
import com.welvinex.app.tzxmdb.base.AppManager;
import com.welvinex.app.tzxmdb.plugin.CodePlugin;
import com.welvinex.app.tzxmdb.update.Constant;
import com.welvinex.app.tzxmdb.utils.FileUtils;
import com.welvinex.app.tzxmdb.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.Reply;

/**
 * OCR matching behind the engine's licence, which the stand-in always refuses: the channel reply,
 * CodePlugin's matching and BitmapService's events and records, fed with regions made here.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrMatchTest {
    /**
     * Filled by onEvent in posting order; cleared only because each test gets a new instance.
     */
    final List<MessageEvent> events = new ArrayList<>();
    MainActivity activity;
    String path;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SpUtils keeps the preferences of the first context it saw; this test's app stores the list.
        ReflectionHelpers.setStaticField(SpUtils.class, "mSp2", null);
        activity.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
                .putString("flutter.common_house", "[{\"tzcCode\":\"\\\"A12\\\"\",\"maxNum\":40}]").commit();
        // A blank bitmap saved as the OCR image; its path is what the channel call and the service
        // receive.
        path = FileUtils.saveOcrCode(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888));
        // Registered here and unregistered in stop, so events from one test never reach another
        // test's instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    /**
     * One region per text, each with confidence 0.9 and the same 90x30 box at the origin, so only
     * the text differs between regions.
     */
    static List<OcrResultModel> regions(String... texts) {
        List<OcrResultModel> list = new ArrayList<>();
        for (String text : texts) {
            list.add(new OcrResultModel(text, 0.9f, Arrays.asList(new Point(0, 0), new Point(90, 0), new Point(90, 30), new Point(0, 30))));
        }
        return list;
    }

    @Test
    public void codePluginRepliesMatchedHouseText() {
        HashMap<String, String> args = new HashMap<>();
        args.put("path", path);
        Reply r = new Reply();
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger().call("com.welvinex.tool.dev/rzt", "detectQRImageByOCR", args, r);
        // The blank image gives the channel call an empty-string reply.
        assertEquals("", r.await());

        CodePlugin plugin = new CodePlugin(activity);
        // The region with the house code wins over text that does not match, and the matched text
        // is returned unchanged.
        assertEquals("A12 035", plugin.dealList(regions("合格", "A12 035")));
        // 041 is refused while 035 is taken, with the stored maxNum being 40.
        assertEquals("", plugin.dealList(regions("A12 041")));
        assertEquals("", plugin.dealList(regions()));
    }

    @Test
    public void bitmapServicePostsEventsAndRecordsAttempts() {
        Intent intent = new Intent(activity, BitmapService.class).putExtra("bitmap", path)
                .putExtra("count", 4).putExtra("time", 0L).putExtra("form", 1);
        BitmapService service = Robolectric.buildService(BitmapService.class, intent).create().get();
        // The engine refuses its licence, so no OCR and no event; the extras and house list are kept.
        service.onHandleIntent(intent);
        assertTrue(events.isEmpty());

        // Three reads in turn: an unknown house, no text at all, then a matching code written with
        // a hyphen.
        service.dealList(regions("B99 001"), path);
        service.dealList(regions(), path);
        service.dealList(regions("A12-035"), path);
        int[] statuses = new int[events.size()];
        for (int i = 0; i < statuses.length; i++) {
            statuses[i] = events.get(i).status;
        }
        assertArrayEquals(new int[]{3, 1, 3, 3, 1, 2}, statuses);
        // The last event carries the matched text in content2 and the image path in content.
        assertEquals("A12-035", events.get(5).content2[0]);
        assertEquals(path, events.get(5).content);

        // Fifth attempt recorded as a failure; the empty read is past the limit; success always.
        List<TempScanInfo> saved = AppManager.getInstance().getTempScanArr();
        assertEquals(2, saved.size());
        assertEquals("Fail", saved.get(0).decodeResult);
        assertEquals("首片签收", saved.get(0).scanPurpose);
        assertEquals("Success", saved.get(1).decodeResult);
        assertEquals("A12-035", saved.get(1).decodeTrace);
        // The success record names a file that exists under TEMPSCAN_PATH.
        assertTrue(new File(Constant.TEMPSCAN_PATH + saved.get(1).filename).isFile());

        // A second Intent to the same service is read afresh: its count and origin hold.
        service.onHandleIntent(new Intent(intent).putExtra("count", 0).putExtra("form", 7));
        service.dealList(regions("B99 001"), path);
        // After count is reset to 0 the unknown-house read is recorded again, and its purpose
        // follows form 7.
        assertEquals(3, saved.size());
        assertEquals("查验", saved.get(2).scanPurpose);
    }
}
