package testing

import android.view.View

/**
 * Lays out a view on a phone-sized area, 1080 px wide, so that a list's rows exist (Robolectric lays out no page of a
 * pager) and a screen taller than Robolectric's own has its lower views measured; returns it
 */
fun <T : View> T.laidOut(): T {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 5000)
    return this
}

/** The ids of the views in this tree that take a tap but cannot be seen: no size, or no text and no picture in them */
fun View.unseenButtons(): List<String> {
    val unseen = mutableListOf<String>()
    fun showsSomething(view: View): Boolean = when (view) {
        is android.widget.TextView -> view.text.isNotEmpty() || view.compoundDrawables.any { it != null }
        is android.widget.ImageView -> view.drawable != null || view.background != null
        is android.view.ViewGroup -> (0 until view.childCount).map(view::getChildAt).any { it.visibility == View.VISIBLE && showsSomething(it) }
        else -> view.background != null
    }
    fun walk(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view.hasOnClickListeners() && (view.width == 0 || view.height == 0 || !showsSomething(view))) {
            unseen += runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)
        }
        if (view is android.view.ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
    }
    walk(this)
    return unseen
}
