/*
 * Binds a list of IconItem entries to list rows, where each row shows only the item's icon
 * drawable in its image view.
 */
package com.app.adapter

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.AppInfo as IconItem
import com.ys.clear.yjwjgl.R

class IconAdapter protected constructor() :
    BaseQuickAdapter<IconItem, BaseViewHolder>(0, null){

        override fun convert(holder: BaseViewHolder, item: IconItem) {
            // Looks up the row's image view by id and replaces its drawable with the item's icon;
            // no other item field is used.
            holder.getView<AppCompatImageView>(R.id.discernment).setImageDrawable(item.icon)
        }

}
