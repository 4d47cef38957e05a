// Stand-in for the Flutter engine: the messenger, where the Dart side (tests, the start) calls native handlers and reads native's calls.
package io.flutter.plugin.common;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> sent = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    synchronized void send(String channel, MethodCall call) {
        if (!sent.containsKey(channel)) {
            sent.put(channel, new ArrayList<MethodCall>());
        }
        sent.get(channel).add(call);
    }

    /** Dart calls native: the handler gets the call; one reply reaches Dart, a second one throws as in the engine. */
    public void call(String channel, String method, Object args, final MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        Once once = new Once(reply);
        try {
            handler.onMethodCall(new MethodCall(method, args), once);
        } catch (RuntimeException e) {
            if (once.answered) {
                Log.e("BinaryMessenger", "Uncaught exception in handler of " + channel, e);
            } else {
                once.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        }
    }

    /** The calls native code made to Dart on the channel, oldest first. */
    public synchronized List<MethodCall> toDart(String channel) {
        List<MethodCall> calls = sent.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }

    private static final class Once implements MethodChannel.Result {
        private final MethodChannel.Result reply;
        volatile boolean answered;

        Once(MethodChannel.Result reply) {
            this.reply = reply;
        }

        private synchronized void answer() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        @Override
        public void success(Object result) {
            answer();
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answer();
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            answer();
            reply.notImplemented();
        }
    }
}
