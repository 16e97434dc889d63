/*
 * Converts dp to whole pixels using the system display density, and adding 0.5 before truncating
 * rounds to the nearest pixel.
 */
package app.city.data;

import android.content.res.Resources;

public class DensityUtils {
    /**
     * dp转像素px
     */
    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
