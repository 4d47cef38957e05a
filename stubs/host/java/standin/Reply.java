// Stand-in for the Flutter engine's Dart side: one reply to a method call, awaited while the main looper runs.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

public class Reply implements MethodChannel.Result {
    public volatile boolean answered;
    public volatile boolean error;
    public volatile boolean notImplemented;
    public volatile Object value;
    public volatile String errorCode;
    public volatile String errorMessage;

    @Override
    public void success(Object result) {
        value = result;
        answered = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        errorMessage = message;
        error = true;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }

    /** Runs the main looper until the answer arrives (from any thread); 20 s without one fails. */
    public Object await() {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (answered) {
                return value;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in 20 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public String toString() {
        return error ? "error " + errorCode + ": " + errorMessage : notImplemented ? "notImplemented" : String.valueOf(value);
    }
}
