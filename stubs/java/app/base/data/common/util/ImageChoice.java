/*
 * Stands for CalendarUtil of the Othershe CalendarView library (GitHub shehuan/CalendarView), which the app carries
 * renamed and which is not served: the size conversions its week header (WeekView) and calendar make.
 */
package app.base.data.common.util;

import android.content.Context;

public final class ImageChoice {
    private ImageChoice() {
    }

    public static int spToPx(Context context, int sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static int dpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
