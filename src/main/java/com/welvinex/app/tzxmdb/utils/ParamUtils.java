/*
 * Converts a parameter object into request data. reflect delegates to GSONUtils.paramToJson for a
 * JSON string, while reflectMap reads the object's public fields by reflection into a
 * name-to-string map.
 */
package com.welvinex.app.tzxmdb.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 反射机制，将参数对象的所有公共字段取出，放入Map
 */
public class ParamUtils {

    public static String reflect(Object obj) {
        return GSONUtils.paramToJson(obj);
    }

    public static Map<String, String> reflectMap(Object obj) {
        Map<String, String> map = new HashMap<>();
        String result = "";
        // Null input returns null, not an empty map.
        if (obj == null) {
            return null;
        }
        Class cls = obj.getClass();
        // 取出bean里的所有公共字段
        Field[] fields = cls.getFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            // serialVersionUID and sign are never put in the map.
            if ("serialVersionUID".equals(fields[i].getName()) || "sign".equals(fields[i].getName())){
                continue;
            }
            try {
                if (fields[i].get(obj) != null) {
                    // Only fields declared exactly as java.util.List are written as JSON via
                    // GSONUtils.toJson. Every other field goes through String.valueOf and is
                    // skipped when null or empty, so a field holding "" leaves no entry.
                    if (fields[i].getType().getName().equals("java.util.List")) {
                        result = GSONUtils.toJson(fields[i].get(obj));
                        map.put(fields[i].getName(), result);
                    } else if (!TextUtils.isEmpty(String.valueOf(fields[i].get(obj)))) {
                        result = String.valueOf(fields[i].get(obj));
                        map.put(fields[i].getName(), result);
                    }
                }
            } catch (Exception e) {
                // A field that fails to read is logged and skipped, and the remaining fields are
                // still collected.
                e.printStackTrace();
            }
        }
        return map;
    }
}
