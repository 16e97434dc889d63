/*
 * Converts dp to pixels using the system display density, rounded to the nearest pixel by adding
 * 0.5.
 */
package app.city.data;

import android.content.res.Resources;

public class DpUtils {

    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

}
