/*
 * Lists app items as menu rows that show each item's label and icon. Taps on the label view go to
 * itemClickListener with the row position and the item.
 */
package com.jalmefen.cvfd

import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.city.data.ClickHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.AppInfo as AppItem
import com.ys.clear.yjwjgl.R

class MenuAdapter(context: Context) : BaseQuickAdapter<AppItem, BaseViewHolder>(
    R.layout.item_menu_category
) {
    /**
     * Optional. While it is null, taps do nothing.
     */
    var itemClickListener: ((position: Int, item: AppItem) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: AppItem) {
        val label = holder.getView<AppCompatTextView>(R.id.tvLabel)
        val icon = holder.getView<AppCompatImageView>(R.id.ivIcon)
        val widget: TextView = holder.getView<AppCompatTextView>(R.id.tvTitle)

        ClickHelper.bindClick(label, object : ClickHelper.Action {
            override fun onClick() {
                // adapterPosition is read when the click happens, not at bind time, so it gives
                // the row's current position.
                itemClickListener?.invoke(holder.adapterPosition, item)
            }
        })
        widget.text = item.label
        icon.setImageDrawable(item.icon)
    }
}
