/*
 * Shows a list of IconLabelItem rows; BaseQuickAdapter calls convert for each bound row to fill
 * the item_icon_label layout.
 */
package com.jalmefen.cvfd

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.IconLabelItem
import com.ys.clear.yjwjgl.R

class IconLabelAdapter(private val mcontext: Context) : BaseQuickAdapter<IconLabelItem, BaseViewHolder>(R.layout.item_icon_label) {
    override fun convert(holder: BaseViewHolder, item: IconLabelItem) {
        // Glide loads item.icon asynchronously into iv_icon, tied to the context passed to the
        // constructor.
        Glide.with(mcontext).load(item.icon).into(holder.getView<ImageView>(R.id.iv_icon))
        holder.setText(R.id.tv_label, item.label)
    }
}
