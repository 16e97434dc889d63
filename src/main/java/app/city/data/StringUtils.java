/*
 * Null-safe emptiness test for a CharSequence; whitespace counts as content.
 */
package app.city.data;

public final class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

}
