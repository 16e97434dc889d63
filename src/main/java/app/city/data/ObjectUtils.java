/*
 * Null-safe emptiness checks across arrays, text, collections, maps and the Android and AndroidX
 * sparse containers, with isNotEmpty as the plain negation of isEmpty.
 */
package app.city.data;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ObjectUtils {

    /**
     * Any other type, such as a non-empty container or an Integer, yields false; whitespace-only
     * text counts as content, so a single space returns false while an int array of length zero
     * returns true.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        } else if (o.getClass().isArray() && Array.getLength(o) == 0) {
            return true;
        } else if (o instanceof CharSequence && o.toString().length() == 0) {
            return true;
        } else if (o instanceof Collection && ((Collection) o).isEmpty()) {
            return true;
        } else if (o instanceof Map && ((Map) o).isEmpty()) {
            return true;
        } else if (o instanceof SimpleArrayMap && ((SimpleArrayMap) o).isEmpty()) {
            return true;
        } else if (o instanceof SparseArray && ((SparseArray) o).size() == 0) {
            return true;
        } else if (o instanceof SparseBooleanArray && ((SparseBooleanArray) o).size() == 0) {
            return true;
        } else if (o instanceof SparseIntArray && ((SparseIntArray) o).size() == 0) {
            return true;
        } else if (Build.VERSION.SDK_INT >= 18 && o instanceof SparseLongArray && ((SparseLongArray) o).size() == 0) {
            return true;
        } else if (o instanceof LongSparseArray && ((LongSparseArray) o).size() == 0) {
            return true;
        } else {
            return Build.VERSION.SDK_INT >= 16 && o instanceof android.util.LongSparseArray && ((android.util.LongSparseArray) o).size() == 0;
        }
    }

    public static boolean isTextEmpty(CharSequence sequence) {
        return sequence == null || sequence.toString().length() == 0;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }
}
