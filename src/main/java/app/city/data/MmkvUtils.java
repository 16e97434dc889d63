/*
 * Static wrapper over MMKV's default instance: put picks the typed encode overload from the
 * value's runtime type, and each getter decodes one type under the key.
 */
package app.city.data;

import com.tencent.mmkv.MMKV;

/**
 * MMKV工具类
 */

public class MmkvUtils {

    /**
     * Only Integer, Long, Float, Double, Boolean, String and byte[] are stored; any other type,
     * including null, is ignored without error.
     */
    public static void put(String key, Object object) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (object instanceof Integer) {
            mmkv.encode(key, (int) object);
        } else if (object instanceof Long) {
            mmkv.encode(key, (long) object);
        } else if (object instanceof Float) {
            mmkv.encode(key, (float) object);
        } else if (object instanceof Double) {
            mmkv.encode(key, (double) object);
        } else if (object instanceof Boolean) {
            mmkv.encode(key, (boolean) object);
        } else if (object instanceof String) {
            mmkv.encode(key, (String) object);
        } else if (object instanceof byte[]) {
            mmkv.encode(key, (byte[]) object);
        }
    }

    /**
     * A missing key returns MMKV's default for the type: 0 here, false, 0L, or null for getString.
     */
    public static int getInt(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeInt(key);
    }

    public static boolean getBoolean(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeBool(key);
    }

    public static long getLong(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeLong(key);
    }

    public static String getString(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeString(key);
    }

}
