/*
 * Binds StatusEntry items to item_status rows, filling the name and status text and the row's
 * background.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.StatusEntry

class StatusAdapter() : BaseQuickAdapter<StatusEntry, BaseViewHolder>(R.layout.item_status) {
    override fun convert(holder: BaseViewHolder, item: StatusEntry) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_status, item.status)
        // bgrResource is applied as a resource id to rl_bg, so each entry sets its own background.
        holder.setBackgroundResource(R.id.rl_bg, item.bgrResource)
    }
}
