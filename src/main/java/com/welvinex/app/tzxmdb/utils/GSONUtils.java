/*
 * Wraps Gson to turn objects into JSON strings and JSON strings back into objects, and adds
 * reflection helpers that turn an object's fields into a map. Every toJson overload funnels into
 * the six-argument toJson, which configures a GsonBuilder from its flags and passes it to
 * toJson(object, type, builder) for the actual write. fromJson with a TypeToken registers
 * MyTypeAdapterFactory, whose adapters turn null, boolean, string or malformed values for double,
 * int, long and boolean fields into defaults instead of failing; the Class overload uses plain
 * Gson. Both read paths return null for blank input or on a parse error.
 */
package com.welvinex.app.tzxmdb.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

public class GSONUtils {
    public static final double SINCE_VERSION_10 = 1.0d;
    public static final double SINCE_VERSION_11 = 1.1d;
    public static final double SINCE_VERSION_12 = 1.2d;
    public static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss SSS";

    public static final double UNTIL_VERSION_10 = 1.0;
    public static final double UNTIL_VERSION_11 = 1.1;
    public static final double UNTIL_VERSION_12 = 1.2;

    public static final String EMPTY_JSON = "{}";
    public static final String EMPTY_JSON_ARRAY = "[]";

    private static boolean isBlankString(String str) {
        // Only null and the exact empty string count as blank; a string of spaces does not.
        return null == str || "".equals(str);// 空串判断
    }

    public static String toJson(Object object, Type type, boolean serializeNulls, Double version, String dateFormat, boolean exposeFlag) {
        if (null == object)
            return EMPTY_JSON;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // 是否序列化 null 值
        if (serializeNulls)
            gsonBuilder.serializeNulls();// 序列化 null
        // 版本控制
        if (null != version)
            gsonBuilder.setVersion(version);
        // 日期格式化
        gsonBuilder.setDateFormat(isBlankString(dateFormat) ? DEFAULT_DATE_PATTERN : dateFormat);
        // 暴露的字段
        if (exposeFlag)// 排除没有被 @Expose 注解的字段
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        return toJson(object, type, gsonBuilder);
    }

    /* 对象LIST&MAP ==> JSON */
    public static String toJson(Object object) {
        // These shorter overloads default exposeFlag to true, so a plain object whose fields all
        // lack @Expose serializes to "{}".
        return toJson(object, null, false, null, null, true);
    }

    public static String toJson(Object object, String dateFormat) {
        return toJson(object, null, false, null, dateFormat, true);
    }

    public static String toJson(Object object, Double version) {
        return toJson(object, null, false, version, null, true);
    }

    public static String toJson(Object object, boolean exposeFlag) {
        return toJson(object, null, false, null, null, exposeFlag);
    }

    public static String toJson(Object object, Double version, boolean exposeFlag) {
        return toJson(object, null, false, version, null, exposeFlag);
    }

    /* 对象[泛型] ==> JSON */
    public static String toJson(Object object, Type type) {
        return toJson(object, type, false, null, null, true);
    }

    public static String toJson(Object object, Type type, Double version) {
        return toJson(object, type, false, version, null, true);
    }

    public static String toJson(Object object, Type type, boolean exposeFlag) {
        return toJson(object, type, false, null, null, exposeFlag);
    }

    public static String toJson(Object object, Type type, Double version, boolean exposeFlag) {
        return toJson(object, type, false, version, null, exposeFlag);
    }

    /* --------------------------------------------------------------- */
    /* JSON ==> POJO 转换为对象的过程叫做反序列化Deserialization */
    /* --------------------------------------------------------------- */
    public static <T> T fromJson(String json, TypeToken<T> typeOfT, String dateFormat) {
        if (isBlankString(json))
            return null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat(isBlankString(dateFormat) ? DEFAULT_DATE_PATTERN : dateFormat);
        // MyTypeAdapterFactory is what makes this overload tolerant: for example,
        // {"count":null,"ok":1} fills an int count with 0 and a boolean ok with true.
        Gson obj = gsonBuilder.registerTypeAdapterFactory(new MyTypeAdapterFactory<T>()).create();
        T json2Bean = null;
        try {
            json2Bean = obj.fromJson(json, typeOfT.getType());
        } catch (Exception e) {
            // Parse errors are logged and null is returned, so null means either blank input or
            // JSON that could not be converted.
            Log.e("ws", " 无法转换为 " + typeOfT.getRawType().getName() + " 对象!异常原因：" + e.getMessage());
        }
        return json2Bean;
    }

    public static <T> T fromJson(String json, TypeToken<T> typeOfT) {
        return fromJson(json, typeOfT, null);
    }

    /**
     * Uses a plain Gson without the lenient adapters: a JSON null for a primitive field leaves its
     * default, while a non-numeric string for an int field throws, and the method then returns
     * null.
     */
    public static <T> T fromJson(String json, Class<T> classOfT, String dateFormat) {
        if (isBlankString(json))
            return null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat(isBlankString(dateFormat) ? DEFAULT_DATE_PATTERN : dateFormat);
        Gson obj = gsonBuilder.create();
        T json2Bean = null;
        try {
            json2Bean = obj.fromJson(json, classOfT);
        } catch (Exception e) {
            Log.i("ws", json + " 无法转换为 " + classOfT.getName() + " 对象!异常原因：" + e.getMessage());
        }
        return json2Bean;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, classOfT, null);
    }

    /**
     * A Gson built from a non-null builder has HTML escaping turned off, so characters such as <
     * and = appear literally; a null builder uses a default Gson that escapes them. If
     * serialization throws, the result is "[]" for collections, iterators, enumerations and arrays
     * and "{}" for anything else.
     */
    public static String toJson(Object object, Type typeOfT, GsonBuilder gsonBuilder) {
        if (null == object)
            return EMPTY_JSON;
        String json = "{}";
        Gson gson = null == gsonBuilder ? new Gson() : gsonBuilder.disableHtmlEscaping().create();
        try {
            json = (null == typeOfT) ? gson.toJson(object) : gson.toJson(object, typeOfT);
        } catch (Exception e) {
            Log.i("ws", "目标对象 " + object.getClass().getName() + " 转换 JSON 字符串时，发生异常！异常原因：" + e.getMessage());
            boolean arrayFlag = (object instanceof Collection) || (object instanceof Iterator) || (object instanceof Enumeration)
                    || object.getClass().isArray();
            json = arrayFlag ? EMPTY_JSON_ARRAY : json;// 集合或数组：[] | 对象：{}
        }
        return json;
    }

    /**
     * Reads a double field: a JSON null gives 0.0, any quoted string is skipped and gives -1.0,
     * and a number is parsed through BigDecimal, so 12.50 reads as 12.5.
     */
    public static class DoubleNullAdapter extends TypeAdapter<Double> {
        @Override
        public void write(JsonWriter writer, Double value) throws IOException {
            writer.value(value);
        }

        @Override
        public Double read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return 0.0;// null 时返回默认值
            }
            if (reader.peek() == JsonToken.STRING) {
                reader.skipValue();
                return -1.0;// 字符串时返回一个特定的错误值
            }
            // On a number token, nextString returns its literal text, which BigDecimal parses
            // exactly before the conversion to double.
            return new BigDecimal(reader.nextString()).doubleValue();
        }
    }

    /**
     * Reads an int field leniently: null gives 0, true and false give 1 and 0, and any value that
     * nextInt cannot turn into an int gives 0.
     */
    public static class IntNullAdapter extends TypeAdapter<Number> {

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0;// null 时返回默认值
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? 1 : 0;
            }
            try {
                // nextInt also accepts a quoted integer such as "42" and an integral double such
                // as 3.0; 3.5 or "abc" throws NumberFormatException.
                return in.nextInt();
            } catch (NumberFormatException e) {
                // After the failed nextInt the value is still pending, so nextString consumes it
                // to keep the reader in step before 0 is returned.
                in.nextString();
                return 0;
            }
        }
    }

    /**
     * Same rules as IntNullAdapter but uses nextLong, so values beyond the int range are kept;
     * null, false and unparsable values give 0.
     */
    public static class LongNullAdapter extends TypeAdapter<Number> {

        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return 0L;// null 时返回默认值
            }
            if (in.peek() == JsonToken.BOOLEAN) {
                return in.nextBoolean() ? 1L : 0L;
            }
            try {
                return in.nextLong();
            } catch (NumberFormatException e) {
                in.nextString();
                return 0L;
            }
        }
    }

    /**
     * Reads a boolean field: any quoted string, even "true", gives false; a number gives true when
     * it is a non-zero integer; other tokens are consumed and give false.
     */
    public static class BooleanNullAdapter extends TypeAdapter<Boolean> {

        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            out.value(value);
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.STRING) { // 如果是字符串,直接跳过,返回默认的false
                in.skipValue();
                return false;
            }
            try {
                return in.nextBoolean();
            } catch (Exception e) {
                if (in.peek() == JsonToken.NUMBER) {
                    try {
                        return in.nextInt() != 0;
                    } catch (NumberFormatException en) {
                        in.nextString();
                        return false;
                    }
                } else {  // 其他不认识的返回错误 统一为false
                    in.skipValue();
                    return false;
                }
            }
        }
    }

    /**
     * Matches both boxed and primitive classes, because Gson asks for int.class when a field is
     * declared int; returning null for every other type lets Gson use its built-in adapters.
     */
    public static class MyTypeAdapterFactory<T> implements TypeAdapterFactory {
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if ((rawType == Double.class || rawType == double.class)) {    // 处理double值
                return (TypeAdapter<T>) new DoubleNullAdapter();
            } else if (rawType == Integer.class || rawType == int.class) {   // 处理int值
                return (TypeAdapter<T>) new IntNullAdapter();
            } else if (rawType == Boolean.class || rawType == boolean.class) {   // 处理boolean值
                return (TypeAdapter<T>) new BooleanNullAdapter();
            } else if (rawType == Long.class || rawType == long.class) {   // 处理long值
                return (TypeAdapter<T>) new LongNullAdapter();
            }
            return null;
        }
    }

    /**
     * Maps each field declared in the object's own class, private ones included through
     * setAccessible, to its value; inherited fields are not read. The Integer and String null
     * checks always pass, so every field is put, null values included. Returns null on null input
     * or when a field cannot be read.
     */
    public static HashMap<String, Object> objectToMap(Object object) {
        if (null == object)
            return null;
        try {
            Class<?> cls = object.getClass();
            Field[] fields = cls.getDeclaredFields();
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.get(object) instanceof Integer) {
                    if (Integer.valueOf(Integer.parseInt(String.valueOf(field.get(object)))) != null)
                        map.put(field.getName(), field.get(object));
                } else if (field.get(object) instanceof String) {
                    if (String.valueOf(field.get(object)) != null)
                        map.put(field.getName(), field.get(object));
                } else {
                    map.put(field.getName(), field.get(object));
                }
            }
            return map;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike objectToMap, getFields returns only public fields, but it includes those inherited
     * from superclasses and interfaces; non-public fields are never included.
     */
    public static HashMap<String, Object> objectParentToMap(Object object) {
        if (null == object)
            return null;
        try {
            Class<?> cls = object.getClass();
            Field[] fields = cls.getFields();
            HashMap<String, Object> map = new HashMap<String, Object>();
            for (Field field : fields) {
                field.setAccessible(true);
                if (field.get(object) instanceof Integer) {
                    if (Integer.valueOf(Integer.parseInt(String.valueOf(field.get(object)))) != null)
                        map.put(field.getName(), field.get(object));
                } else if (field.get(object) instanceof String) {
                    if (String.valueOf(field.get(object)) != null)
                        map.put(field.getName(), field.get(object));
                } else {
                    map.put(field.getName(), field.get(object));
                }
            }
            return map;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serializes the public fields through toJson(Object); because null serialization is off, map
     * entries whose value is null are left out of the JSON.
     */
    public static String paramToJson(Object object) {
        return toJson(objectParentToMap(object));
    }
}
