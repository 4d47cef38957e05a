/*
 * A lazily created singleton that loads the scan sound into a SoundPool once and plays it on
 * demand. getInstance builds the instance and calls init, which creates the pool and loads the
 * sound under index 1. playSound plays a loaded index. release frees the pool and clears the
 * singleton, so the next getInstance starts over.
 */
package com.welvinex.app.tzxmdb.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.welvinex.app.tzxmdb.R;

import java.util.HashMap;

public class SoundUtil {
    /**
     * 播放音频
     */
    private static SoundUtil instance;
    private Context mContext;
    private SoundUtil(Context context){
        // Only the context from the first getInstance call is kept; later calls reuse it.
        mContext = context;
    }

    public static SoundUtil getInstance(Context context){
        if (instance == null){
            instance = new SoundUtil(context);
            instance.init();
        }
        return instance;
    }

    private SoundPool mSoundPool;
    private HashMap<Integer,Integer> soundPoolMap;

    public void init(){
        //初始化音频池
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mSoundPool = new SoundPool.Builder().build();
        }else {
            // Below API 21 the legacy constructor allows at most two simultaneous streams.
            mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC,0);
        }
        soundPoolMap = new HashMap<>();
        putSound(1,R.raw.scanmusic);
    }

    /**
     * 加载音频资源
     * @param resIndex 音频下标
     * @param soundID 音频资源id
     */
    private void putSound(int resIndex,int soundID){
        soundPoolMap.put(resIndex,mSoundPool.load(mContext,soundID,0));
    }

    /**
     * 播放音频
     * @param resIndex 音频下标
     */
    public void playSound(int resIndex){
        // Only index 1 is loaded. An unknown index makes get return null, and unboxing it throws.
        // The sound plays once at full volume on both channels, with no loop and normal rate.
        mSoundPool.play(soundPoolMap.get(resIndex),1,1,0,0,1);
    }


    public void release(){
        //释放音资源
        if (mSoundPool != null){
            mSoundPool.release();
            mSoundPool = null;
        }
        // After release, a held reference has a null mSoundPool, so playSound needs a fresh
        // instance from getInstance.
        instance = null;
    }
}
