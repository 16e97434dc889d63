/*
 * Binds each Feel to a battery_item row: its content becomes the title and isComplate picks which
 * of two icons shows.
 */
package com.lanretec.oksd.battery

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import app.cache.page.model.Feel
import com.ys.clear.yjwjgl.R

class BatteryAdapter(mcontext: Context): BaseQuickAdapter<Feel, BaseViewHolder>(R.layout.battery_item){

    /**
     * Both branches set both views because a recycled holder keeps the visibility left by its
     * previous item.
     */
    override fun convert(holder: BaseViewHolder, item: Feel) {
        //设置条目标题
        holder.setText(R.id.battery_item_tv, item.content)
        //根据 item.isComplate 切换图标：false 时显示 yixia 并隐藏 charge，true 时相反
        if(!item.isComplate){
            holder.setVisible(R.id.yixia,true)
            holder.setGone(R.id.charge,true)
        }else{
            holder.setGone(R.id.yixia,true)
            holder.setVisible(R.id.charge,true)

        }

    }
}
