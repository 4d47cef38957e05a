/*
 * Wraps two SharedPreferences files behind one shared instance: getInstance opens "scancode" and
 * getInstance2 opens "FlutterSharedPreferences", each only once. save, getString, getBoolean and
 * getInt use the first file, and getString2 reads the second. The matching getInstance must
 * therefore have run before those calls.
 */
package com.welvinex.app.tzxmdb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static SharedPreferences mSp;
    private static SharedPreferences mSp2;
    private static SpUtils instance = new SpUtils();
    private SpUtils() {
    }

    public static SpUtils getInstance(Context context) {
        // The context is used only on the first call; later calls return the same instance.
        if (mSp == null) {
            mSp = context.getSharedPreferences("scancode", Context.MODE_PRIVATE);
        }
        return instance;
    }

    public static SpUtils getInstance2(Context context) {
        if (mSp2 == null) {
            mSp2 = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Only String, Boolean and Integer values are stored, and other types or null are ignored.
     * Each value is written with commit, which is synchronous.
     */
    public void save(String key, Object value) {
        if (value instanceof String) {
            mSp.edit().putString(key, (String) value).commit();
        } else if (value instanceof Boolean) {
            mSp.edit().putBoolean(key, (Boolean) value).commit();
        } else if (value instanceof Integer) {
            mSp.edit().putInt(key, (Integer) value).commit();
        }
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public String getString2(String key, String defValue) {
        return mSp2.getString(key, defValue);
    }

    public Boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }
}
