/*
 * Robolectric tests of the scan screen's server side: the trace code and order checks on page 3,
 * the two exit dialogs, the GSON reader for saved lists, and the uploads made when page 1 is left.
 * Each test starts from an empty Backend, so every request it asserts on was made by that test. A
 * test feeds decoded frames with the ScanScreen helpers until a dialog shows or the call is
 * answered. It then presses dialog buttons and checks the answer, the finishing screen and the
 * requests Backend received.
 */
package com.google.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.ai.edge.core.ocr.OcrResultModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.decode.BitmapService;
import com.welvinex.app.tzxmdb.MainActivity;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.utils.DialogUtils;
import com.welvinex.app.tzxmdb.utils.FileUtils;
import com.welvinex.app.tzxmdb.utils.GSONUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;

/** goCapture's server side: page 3's checks with the backend, and the uploads made on leaving. */
@RunWith(RobolectricTestRunner.class)
public class CaptureServerTest extends ScanScreen {
    /**
     * Request paths, used as keys into Backend.received to pick out one endpoint's calls.
     */
    private static final String BEFORE_SIGN = "/api/cutMeatSign/v1.0/beforeSign";
    private static final String ORDER = "/api/electronicScale/getOrderInfoForCode";
    private static final String RECORD = "/scan/v1.0/batchSaveScanCollect";
    private static final String IMAGES = "/api/apparatus/v1.0/batchUploadNoType";

    @Before
    public void backend() throws Exception {
        // reset after start clears what earlier tests left, so checks such as
        // received(ORDER).isEmpty() see only this test's requests.
        Backend.start();
        Backend.reset();
    }

    /**
     * Used as feed's stop condition; it turns true once the newest dialog is on screen.
     */
    private static Callable<Boolean> dialogShown() {
        return () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /**
     * Idling the main looper runs the work the click posted, and the final assert requires every
     * button pressed this way to close its dialog.
     */
    private static void press(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageThreeSignsTheTraceCodeWithBeforeSign() throws Exception {
        // Unknown code: the refusal's message, no answer, and scanning goes on.
        open(3);
        // With no "T-100" trace known, the beforeSign GET carries houseId H1 and the code and is
        // refused with its message, while the call stays unanswered.
        feed(frame("T-100", "E-1"), dialogShown());
        assertEquals("溯源码不存在", dialogText());
        Backend.Received asked = Backend.received(BEFORE_SIGN).get(0);
        assertEquals("GET", asked.method);
        assertEquals("H1", asked.params.get("houseId"));
        assertEquals("T-100", asked.params.get("traceCode"));
        assertFalse(reply.answered);
        // The trace is registered before the positive press, so re-feeding the same frame passes
        // the check and answers with an empty imagePath.
        Backend.traces.put("T-100", new Backend.Trace("H1", null));
        press(R.id.dialog_positive);
        feed(frame("T-100", "E-1"), answered());
        assertEquals(true, result().get("hasCompany"));
        assertEquals("T-100", result().get("codeContent"));
        assertEquals("", result().get("imagePath"));
        assertEquals(3, result().get("pageType"));
        assertTrue(capture.isFinishing());
        close();

        // Expiring code: the expiry notice first; going on answers, declining answers "0".
        Backend.traces.put("T-200", new Backend.Trace("H1", "该批次即将过期"));
        // The same expiring code is run once per button, so both outcomes of the notice are
        // checked on fresh screens.
        for (int button : new int[]{R.id.dialog_positive, R.id.dialog_negative}) {
            open(3);
            feed(frame("T-200", "E-1"), dialogShown());
            assertEquals("该批次即将过期", dialogText());
            assertFalse(reply.answered);
            press(button);
            assertTrue(reply.answered);
            if (button == R.id.dialog_positive) {
                assertEquals("T-200", result().get("codeContent"));
                assertEquals(true, result().get("hasCompany"));
            } else {
                assertEquals("0", reply.value);
            }
            assertTrue(capture.isFinishing());
            close();
        }
        // Trace codes on page 3 go only to beforeSign; the order lookup is never asked.
        assertTrue(Backend.received(ORDER).isEmpty());
    }

    @Test
    public void exitDialogsCallOnlyThePressedButtonAndBackGoesOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int kind = 1; kind <= 2; kind++) {
            // 0 stands for the back key rather than a button; the expected text shows that back
            // counts as going on, like the positive button.
            for (int button : new int[]{R.id.dialog_negative, R.id.dialog_positive, 0}) {
                // A fresh recorder for each dialog proves exactly one callback fires per close.
                StringBuilder calls = new StringBuilder();
                DialogUtils.ItemClickListener listener = new DialogUtils.ItemClickListener() {
                    @Override
                    public void onNegativeListener() {
                        calls.append("back out;");
                    }

                    @Override
                    public void onPositiveListener() {
                        calls.append("go on;");
                    }
                };
                (kind == 1 ? DialogUtils.getExitDialog(activity, "m", listener) : DialogUtils.getExitDialog2(activity, "m", listener)).show();
                if (button == 0) {
                    ShadowDialog.getLatestDialog().onBackPressed();
                    shadowOf(Looper.getMainLooper()).idle();
                } else {
                    press(button);
                }
                assertEquals(button == R.id.dialog_negative ? "back out;" : "go on;", calls.toString());
            }
        }
    }

    /**
     * Field types chosen to exercise the reader: a Date in a custom pattern, a primitive boolean
     * and a Long given null, and a List<Long> from mixed values.
     */
    static class Batch {
        Date packed;
        boolean sealed;
        Long weight;
        List<Long> lots;
    }

    @Test
    public void savedListReaderKeepsTheDateFormatNullBooleansAndLongs() {
        // Worked case: "02.01.2025" read as dd.MM.yyyy is 2 January 2025, null gives false and 0,
        // and [true,"x",7] becomes [1, 0, 7].
        Batch batch = GSONUtils.fromJson("{\"packed\":\"02.01.2025\",\"sealed\":null,\"weight\":null,\"lots\":[true,\"x\",7]}",
                new TypeToken<Batch>() {
                }, "dd.MM.yyyy");
        assertEquals("02.01.2025", new SimpleDateFormat("dd.MM.yyyy").format(batch.packed));
        assertFalse(batch.sealed);
        assertEquals(Long.valueOf(0), batch.weight);
        assertEquals(Arrays.asList(1L, 0L, 7L), batch.lots);
    }

    @Test
    public void pageThreeConsumerMeatAsksForTheOrderAndAnswersTheSecondCode() throws Exception {
        String ticket = "https://app.example/consumer-meat/77";
        open(3);
        // A single code is not enough on this page.
        int seen = rounds();
        // A single code runs at least two more decode rounds without any request, proving one code
        // is not enough.
        feed(frame("O-1"), () -> rounds() > seen + 1);
        assertTrue(Backend.received.isEmpty());
        // With both codes the order number O-1 goes in the JSON body of the order lookup, and
        // beforeSign is not asked.
        feed(frame("O-1", ticket), dialogShown());
        assertEquals("订单不存在", dialogText());
        JsonObject body = JsonParser.parseString(Backend.received(ORDER).get(0).body).getAsJsonObject();
        assertEquals("O-1", body.get("orderNo").getAsString());
        assertTrue(Backend.received(BEFORE_SIGN).isEmpty());
        Backend.orders.add("O-1");
        press(R.id.dialog_negative);
        // Once O-1 is known the answer carries the second code, the ticket link, with failReason
        // "0".
        feed(frame("O-1", ticket), answered());
        assertEquals(ticket, result().get("codeContent"));
        assertEquals("0", result().get("failReason"));
        assertTrue(capture.isFinishing());
        close();

        // Leaving page 3 answers "3" and uploads nothing.
        open(3);
        capture.onBackPressed();
        assertEquals("3", result().get("failReason"));
        // The pause and looper idle give any background upload time to reach Backend before
        // asserting that none came.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Backend.received(RECORD).isEmpty() && Backend.received(IMAGES).isEmpty());
        close();
    }

    @Test
    public void backUploadsTheRecordAndTheSavedAttemptImages() throws Exception {
        open(1);
        // One failed OCR attempt recorded behind the engine (which refuses its licence).
        String ocrImage = FileUtils.saveOcrCode(Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888));
        BitmapService service = Robolectric.buildService(BitmapService.class, new Intent()).create().get();
        service.dealList(Collections.singletonList(new OcrResultModel("B99 001", 0.9f,
                Arrays.asList(new Point(0, 0), new Point(90, 0), new Point(90, 30), new Point(0, 30)))), ocrImage);
        capture.findViewById(R.id.capture_imageview_back).performClick();
        assertEquals("3", result().get("failReason"));
        String uuid = (String) result().get("uuid");
        // Uploads happen in the background after the answer, so the test polls until one record
        // and one image batch arrive.
        await(() -> Backend.received(RECORD).size() == 1 && Backend.received(IMAGES).size() == 1);

        Backend.Received images = Backend.received(IMAGES).get(0);
        // The copy is named by the session uuid plus the attempt number, here the first.
        String name = uuid + "_1.jpg";
        assertEquals(Collections.singleton(name), images.files.keySet());
        assertTrue(images.files.get(name) > 0);
        // The remote path is rzt/scan-code-process, one folder segment without slash or comma,
        // then the file name.
        assertTrue(images.params.get("imgPathNames").matches("rzt/scan-code-process/[^/,]+/" + name));

        JsonObject record = JsonParser.parseString(Backend.received(RECORD).get(0).body).getAsJsonObject();
        assertEquals(uuid, record.get("uuid").getAsString());
        assertEquals("S9", record.get("slaughterhouseId").getAsString());
        JsonArray attempts = record.getAsJsonArray("decodeCollects");
        assertEquals(1, attempts.size());
        JsonObject attempt = attempts.get(0).getAsJsonObject();
        assertEquals("OCR", attempt.get("decodeMethod").getAsString());
        assertEquals("Fail", attempt.get("decodeResult").getAsString());
        // The record's attempt points at the same remote path the image batch was sent under,
        // which ties the two uploads together.
        assertEquals(images.params.get("imgPathNames"), attempt.get("imgPath").getAsString());
        // The result map lists the same copy by its local path.
        JsonObject handed = JsonParser.parseString((String) result().get("batchuploadnotype")).getAsJsonObject();
        assertTrue(handed.getAsJsonArray("files").get(0).getAsString().endsWith("/" + name));
        close();
    }
}
