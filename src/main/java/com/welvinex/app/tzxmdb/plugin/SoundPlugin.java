/*
 * Refreshes BeepManager's preferences, then plays a beep and vibration using a new BeepManager on
 * each call. The arguments are ignored, and the reply is always sent through resultFail under
 * "playSound", even after the sound has played.
 */
package com.welvinex.app.tzxmdb.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.welvinex.app.tzxmdb.utils.BeepManager;

public class SoundPlugin  implements MethodHandleProxy.MethodHandler {
    private MethodHandleProxy mMethodHandleProxy;
    private final Activity mActivity;


    public SoundPlugin(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void handleMethod(String method, Bundle arguments) {
        mMethodHandleProxy = MethodHandleProxy.getInstance();
        BeepManager beep = new BeepManager(mActivity);
        beep.updatePrefs();
        beep.playBeepSoundAndVibrate();
        mMethodHandleProxy.resultFail("playSound");
    }

}
