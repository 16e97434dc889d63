/*
 * Screen helpers: the full display height in pixels and a dp-to-pixel conversion.
 */
package app.city.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {


    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        int screenHeight = 0;
        if (wm != null) {
            // getRealMetrics includes the system bars; the height stays 0 if no WindowManager is
            // returned.
            wm.getDefaultDisplay().getRealMetrics(metrics);
            screenHeight = metrics.heightPixels;
        }
        return screenHeight;
    }

    public static int dpToPx(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dp * density + 0.5f);
    }

}
