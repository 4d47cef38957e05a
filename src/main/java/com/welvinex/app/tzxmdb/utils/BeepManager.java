/*
 * Plays the scan sound (R.raw.scanmusic) and vibrates briefly, for the scan screen and the
 * playSound call. updatePrefs reads the "preferences_play_beep" and "preferences_vibrate" switches
 * (both on unless stored off) and prepares the player; close releases it.
 */
package com.welvinex.app.tzxmdb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.welvinex.app.tzxmdb.R;

public class BeepManager {
    private static final String TAG = BeepManager.class.getSimpleName();
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        playBeep = prefs.getBoolean("preferences_play_beep", true);
        vibrate = prefs.getBoolean("preferences_vibrate", true);
        if (playBeep && mediaPlayer == null) {
            // The volume keys then control the stream the sound plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = MediaPlayer.create(activity, R.raw.scanmusic);
            if (mediaPlayer == null) {
                Log.w(TAG, "scan sound could not be prepared");
            } else {
                // Rewinds after each play so the next call starts from the beginning.
                mediaPlayer.setOnCompletionListener(mp -> mp.seekTo(0));
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
