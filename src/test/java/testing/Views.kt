package testing

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Lays out a list on a phone-sized area so that its rows exist (Robolectric lays out no page of a pager), and returns it */
fun RecyclerView.laidOut(): RecyclerView {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 5000)
    return this
}
