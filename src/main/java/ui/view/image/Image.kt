package ui.view.image

import android.widget.ImageView

fun setIcon(view: ImageView, res: Int) {
    view.setImageResource(res)
}
