/*
 * Drives the scan screen end to end: each test opens it through ScanScreen.open with a page type,
 * feeds preview frames or moves the main looper's clock, and checks what comes back as the channel
 * reply. The reply is a map whose failReason, codeContent, imagePath and codelist entries, plus a
 * JSON record under batchscancollectreqvo, show how the screen ended. Every test calls close at
 * the end, and open makes a new Reply and activity, so no state carries over between pages.
 */
package com.google.zxing.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.decode.BitmapService;
import com.welvinex.app.tzxmdb.R;
import com.welvinex.app.tzxmdb.utils.FileUtils;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** goCapture through the channel: the scan screen with camera frames holding codes made for each page. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest extends ScanScreen {
    /**
     * result() fails the test unless the reply is a map; its batchscancollectreqvo entry is a JSON
     * string, parsed here into an object.
     */
    private JsonObject record() {
        return JsonParser.parseString((String) result().get("batchscancollectreqvo")).getAsJsonObject();
    }

    /**
     * Moves the main looper's clock forward by ms and runs whatever falls due, so delayed posts
     * such as countdowns and timed button reveals fire without waiting in real time.
     */
    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * For each case the first feed must end without an answer after more than one decode round,
     * and the second feed must end with an answer.
     */
    @Test
    public void tracePagesEndOnAcceptedCodeAndScanOnPastOthers() throws Exception {
        // page, a code the page passes over, the code that ends it
        String[][] cases = {
                {"1", "hello", "123456789012345"},
                {"2", "http://t.example/shop-1", "http://t.example/Ab12Cd34"},
                {"7", "abc", "http://t.example/shop-1"},
                {"7", "x12", "123-lot"},
        };
        for (String[] c : cases) {
            // The case array holds the page as a string, so it is parsed back to the int that open
            // sends as pageType.
            open(Integer.parseInt(c[0]));
            // Stops when an answer arrives, which then fails the next assert with the code as its
            // message, or once rounds() passes 1, meaning at least two frames were decoded and
            // passed over.
            feed(frame(c[1]), () -> reply.answered || rounds() > 1);
            assertFalse(c[1], reply.answered);
            feed(frame(c[2]), answered());
            // An accepted code ends with failReason "4"; the assert message names the page for the
            // case that failed.
            assertEquals(c[0], "4", result().get("failReason"));
            assertEquals(c[2], result().get("codeContent"));
            assertEquals(FileUtils.standardImageFile.getAbsolutePath(), result().get("imagePath"));
            assertTrue(new File((String) result().get("imagePath")).length() > 0);
            JsonObject record = record();
            assertEquals("Success", record.get("decodeStatus").getAsString());
            assertEquals("QRCode", record.get("decodeMethod").getAsString());
            // The first feed already ran more than one round before the accepted code, and the
            // record's qrCount is checked to be at least 2.
            assertTrue(Integer.parseInt(record.get("qrCount").getAsString()) >= 2);
            // S9 comes from the storeBean JSON that open passes to goCapture.
            assertEquals("S9", record.get("slaughterhouseId").getAsString());
            assertTrue(capture.isFinishing());
            close();
        }
    }

    @Test
    public void countdownEndsWithOneAfterRecordingTheOcrAttempt() throws Exception {
        open(1);
        // A frame with no code in it; feeding stops as soon as the screen has started a service.
        feed(frame(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent ocr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BitmapService.class.getName(), ocr.getComponent().getClassName());
        assertEquals(FileUtils.environmentImageFile.getAbsolutePath(), ocr.getStringExtra("bitmap"));
        assertEquals(1, ocr.getIntExtra("form", 0));
        // The service starts with count 0 and form equal to the page type, 1 here.
        assertEquals(0, ocr.getIntExtra("count", -1));
        assertTrue(FileUtils.environmentImageFile.length() > 0);
        // Together with the next idle, this brackets the countdown's end: no answer at 10.9 s of
        // looper time after this point, an answer by 11.1 s.
        idle(10900);
        assertFalse(reply.answered);
        idle(200);
        assertTrue(reply.answered);
        assertEquals("1", result().get("failReason"));
        assertEquals(FileUtils.environmentImageFile.getAbsolutePath(), result().get("imagePath"));
        JsonObject record = record();
        assertEquals("Fail", record.get("decodeStatus").getAsString());
        // The first entry of decodeCollects records the OCR attempt that was started above.
        JsonObject attempt = record.getAsJsonArray("decodeCollects").get(0).getAsJsonObject();
        assertEquals("OCR", attempt.get("decodeMethod").getAsString());
        assertEquals("Fail", attempt.get("decodeResult").getAsString());
        assertTrue(capture.isFinishing());
        close();
    }

    @Test
    public void manualButtonAppearsAfterFiveSecondsAndEndsWithTwo() throws Exception {
        open(2);
        View hand = capture.findViewById(R.id.ll_hand);
        // The manual button stays GONE at 4.9 s and is VISIBLE by 5.1 s.
        idle(4900);
        assertEquals(View.GONE, hand.getVisibility());
        idle(200);
        assertEquals(View.VISIBLE, hand.getVisibility());
        hand.performClick();
        assertTrue(reply.answered);
        assertEquals("2", result().get("failReason"));
        assertEquals("", result().get("codeContent"));
        close();
        // Destroying the screen also removes it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(capture));
    }

    @Test
    public void pageFiveCollectsDistinctCodesUntilTheBookButton() throws Exception {
        open(5);
        TextView count = capture.findViewById(R.id.tv_surname);
        // The counter starts at 1 before any scan; the final codelist begins with the company code
        // C01 that open passes in.
        assertEquals("1", count.getText().toString());
        feed(frame("A1"), () -> count.getText().toString().equals("2"));
        // Snapshot of the round counter, so the next feed runs at least two more decode rounds on
        // the repeated A1.
        int rounds = rounds();
        feed(frame("A1"), () -> rounds() > rounds + 1);
        feed(frame("B2"), () -> !count.getText().toString().equals("2"));
        assertEquals("3", count.getText().toString());
        // 12 s is past the 11 s at which page 1 answered, yet page 5 still has not answered.
        idle(12000);
        assertFalse("no countdown on page 5", reply.answered);
        capture.findViewById(R.id.ll_book).performClick();
        assertTrue(reply.answered);
        // The list keeps first-seen order and holds A1 once, so the repeated frame was not added
        // again.
        assertEquals(Arrays.asList("C01", "A1", "B2"), result().get("codelist"));
        assertEquals("0", result().get("failReason"));
        close();
    }

    @Test
    public void pagesSixAndEightAnswerTheFirstCodeInReadingOrder() throws Exception {
        for (int page : new int[]{6, 8}) {
            open(page);
            // Both codes sit side by side in one frame; the answer is the left one, with no image
            // saved and only the company code in the list.
            feed(frame("U-first", "U-second"), answered());
            assertEquals("U-first", result().get("codeContent"));
            assertEquals("", result().get("imagePath"));
            assertEquals(Arrays.asList("C01"), result().get("codelist"));
            assertTrue(capture.isFinishing());
            close();
        }
    }

    @Test
    public void cameraThatCannotOpenShowsTheErrorAndAnswersZero() {
        // Removes the back camera that ScanScreen's @Before registers, so the screen cannot open a
        // camera.
        ShadowCamera.clearCameraInfo();
        open(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(capture.getString(R.string.msg_camera_framework_bug), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
        // Pressing OK finishes the activity, but nothing has been answered yet.
        assertFalse(reply.answered);
        close();
        // The answer "0" arrives only once the activity is paused, stopped and destroyed.
        assertEquals("0", reply.value);
    }
}
