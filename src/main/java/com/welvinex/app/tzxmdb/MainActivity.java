/*
 * Hosts the Flutter UI in a fragment activity, registers the generated plugins and passes calls on
 * one method channel to FlutterMethodRouter. When SkipActivity has stored a houseId through
 * SpUtils, onResume reads it, clears it and sends it to Dart as skip_data over the same channel.
 * Font scaling is held at 1.0 by getResources on SDK 24 and below and by attachBaseContext above
 * 24, so on any device exactly one of the two paths applies.
 */
package com.welvinex.app.tzxmdb;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvinex.app.tzxmdb.utils.SpUtils;

import io.flutter.Log;
import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends FlutterFragmentActivity {
    private String CHANNEL = "com.welvinex.tool.dev/rzt";
    private String EVENT_CHANNEL = "com.welvinex.tool.event/rzt";
    private MethodChannel methodChannel;


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // methodChannel is only set here, so any use of it before the engine is configured finds
        // null.
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);
        // Every call arriving from Dart on CHANNEL goes to a FlutterMethodRouter built with this
        // activity.
        methodChannel.setMethodCallHandler(new FlutterMethodRouter(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String abi : Build.SUPPORTED_ABIS) {
            //打印手机支持的Abis列表
            Log.d("CPU_ARCHITECTURE", abi);
        }
        Log.d("CPU_ARCHITECTURE", "CPU型号：" + Build.HARDWARE);
    }

    public String getChipModel() {
        String ret = "Unavailable";
        try {
            String line;
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            // The lines of /proc/cpuinfo are tested against the Hardware pattern until one
            // matches; if none does, the method returns Unavailable.
            Pattern pattern = Pattern.compile("Hardware\\s+:\\s+(.*)");
            while ((line = br.readLine()) != null) {
                Matcher matcher = pattern.matcher(line);
                if (matcher.find()) {
                    ret = matcher.group(1);
                    break;
                }
            }
            // The readers are closed only on the normal path, because an exception jumps straight
            // to the catch block.
            br.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // 溯源码跳转：取出 SkipActivity 保存的 houseId 并交给 Flutter
            String houseId = SpUtils.getInstance(this).getString("houseId", "");
            // The key is cleared before invoking, so one stored id is sent once even though
            // onResume runs again on every return to the activity.
            if (!TextUtils.isEmpty(houseId)) {
                SpUtils.getInstance(this).save("houseId", "");
                // If the engine is not yet configured, methodChannel is null; the resulting
                // exception is caught below and the cleared id is not sent.
                methodChannel.invokeMethod("skip_data", houseId);
            }
        } catch (Exception e) {
            Log.d("", "");
        }
    }

    /**
     * 避免系统字体设置被修改引起app界面展示问题
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // On SDK 24 and below the shared configuration is changed in place on every call, which
        // overrides the user's system font size.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Above SDK 24 the base context itself is built with fontScale 1.0, so getResources needs
        // no per-call change.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            configuration.fontScale = 1.0f;//1为标准字体大小，字体大小在app中不会随系统改变而改变
            newBase = newBase.createConfigurationContext(configuration);
            super.attachBaseContext(newBase);
        } else {
            super.attachBaseContext(newBase);
        }
    }
}
