/*
 * Shows AppInfo entries, imported here as IconItem, as icon-only rows; convert fills each
 * item_icon_only row.
 */
package com.jalmefen.cvfd

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.AppInfo as IconItem
import com.ys.clear.yjwjgl.R

class IconOnlyAdapter(private val mcontext: Context) : BaseQuickAdapter<IconItem, BaseViewHolder>(R.layout.item_icon_only) {
    override fun convert(holder: BaseViewHolder, item: IconItem) {
        // Only the icon is bound; Glide loads it into iv_image using the constructor context.
        Glide.with(mcontext).load(item.icon).into(holder.getView<ImageView>(R.id.iv_image))
    }
}
