/*
 * Splits a status string into positional fields, each of which must start with its own prefix, and
 * derives a version and a category from the stripped values. Run parseFields first: detectVersion
 * and findCategory read fields 1 and 14 by position and check only the array length. Both tables
 * are filled once in the static initializer.
 */
package com.sec.engine.thread.codec;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * Decodes configuration status strings into structured fields.
 */
public final class StatusCodec {
    /**
     * Position i maps to the prefix that field i must start with; its size, 17, is the exact field
     * count that parseFields requires.
     */
    public static final SparseArray<String> prefixes = new SparseArray<>();
    /**
     * Maps each category id to the value that field 14 must equal, or begin with followed by a
     * comma.
     */
    public static final SparseArray<String> categoryCodes = new SparseArray<>();

    /**
     * Extracts fields from a raw status string.
     */
    public static String[] parseFields(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        } else {
            // The pattern matches a literal backslash followed by a semicolon; String.split drops
            // trailing empty fields, so a string ending in empty fields fails the count check.
            String[] fields = raw.split("\\\\;");
            int count = prefixes.size();
            if (fields.length != count) {
                return null;
            } else {
                for (int i = 0; i < count; i++) {
                    if (TextUtils.isEmpty(fields[i])) {
                        return null;
                    }

                    String prefix = prefixes.get(i);
                    // A field without its prefix rejects the whole string; otherwise the prefix is
                    // stripped in place, so callers receive only the values.
                    if (fields[i].startsWith(prefix)) {
                        fields[i] = fields[i].substring(prefix.length());
                    } else {
                        return null;
                    }
                }

                return fields;
            }
        }
    }

    /**
     * Detects protocol version based on parsed fields.
     */
    public static int detectVersion(String[] fields) {
        if (fields != null && fields.length == prefixes.size()) {
            String prefixField = fields[1];
            // Field 1 equal to 2 gives version 3 and anything else gives 1; a non-numeric field
            // makes parseInt throw.
            return !TextUtils.isEmpty(prefixField) && Integer.parseInt(prefixField) == 2 ? 3 : 1;
        } else {
            return 1;
        }
    }

    /**
     * Finds the category id represented by the provided fields.
     */
    public static int findCategory(String[] fields) {
        if (fields != null && fields.length == prefixes.size()) {
            String value = fields[14];
            if (TextUtils.isEmpty(value)) {
                return -1;
            } else {
                int size = categoryCodes.size();

                // SparseArray iterates keys in ascending order, so 2 ("1,2") is tried first:
                // "1,2,9" gives 2, "1002" gives 3, "26,27" gives 27, and "1" alone matches
                // nothing, giving -1.
                for (int j = 0; j < size; ++j) {
                    int applyId = categoryCodes.keyAt(j);
                    String extValue = categoryCodes.valueAt(j);
                    if (value.startsWith(extValue + ",") || TextUtils.equals(value, extValue)) {
                        return applyId;
                    }
                }

                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the expected number of fields in a status string.
     */
    public static int getFieldCount() {
        return prefixes.size();
    }

    static {
        prefixes.put(0, "bmf3=");
        prefixes.put(1, "47xx=");
        prefixes.put(2, "xshm=");
        prefixes.put(3, "688w=");
        prefixes.put(4, "9b9m=");
        prefixes.put(5, "v0ie=");
        prefixes.put(6, "3bpx=");
        prefixes.put(7, "kclv=");
        prefixes.put(8, "t8e8=");
        prefixes.put(9, "rrj6=");
        prefixes.put(10, "digz=");
        prefixes.put(11, "aofg=");
        prefixes.put(12, "hck0=");
        prefixes.put(13, "c4v9=");
        prefixes.put(14, "belx=");
        prefixes.put(15, "affn=");
        prefixes.put(16, "nber=");
        categoryCodes.put(2, "1,2");
        categoryCodes.put(1001, "1001");
        categoryCodes.put(3, "1002");
        categoryCodes.put(27, "26,27");
        categoryCodes.put(1003, "1003");
        categoryCodes.put(1006, "1006");
        categoryCodes.put(1011, "1011");
        categoryCodes.put(1012, "1012");
        categoryCodes.put(1013, "1013");
    }
}
