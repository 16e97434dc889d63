/*
 * Screen helpers that read Resources.getSystem() display metrics, so they need no Context.
 */
package app.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * 获取屏幕宽度
 */
fun screenWidth(): Int {
    return Resources.getSystem().displayMetrics.widthPixels
}

/**
 * DP转PX
 */
fun Number.dp2px(): Int {
    // toInt truncates the scaled value, so at density 1.5, 3 dp gives 4.5 and returns 4.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
}
