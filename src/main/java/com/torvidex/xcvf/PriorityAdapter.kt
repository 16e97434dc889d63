/*
 * Renders each Priority2 as an item_text_image3 row, showing only the priority_icon image whose
 * resource id is the item's value.
 */
package com.torvidex.xcvf

import app.ui.dialog2.Priority2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PriorityAdapter :
    BaseQuickAdapter<Priority2, BaseViewHolder>(R.layout.item_text_image3) {
    override fun convert(holder: BaseViewHolder, item: Priority2) {
        holder.setImageResource(R.id.priority_icon, item.value)
    }
}
