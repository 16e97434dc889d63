package com.lanretec.oksd.battery

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import core.data.battery.model.Feel

class BatteryAdapter(mcontext: Context): BaseQuickAdapter<Feel, BaseViewHolder>(R.layout.battery_item){

    override fun convert(holder: BaseViewHolder, item: Feel) {
        //设置条目标题
        holder.setText(R.id.battery_item_tv, item.title)
        //根据 item.detail 切换图标：false 时显示 yixia 并隐藏 charge，true 时相反
        if(!item.detail){
            holder.setVisible(R.id.yixia,true)
            holder.setGone(R.id.charge,true)
        }else{
            holder.setGone(R.id.yixia,true)
            holder.setVisible(R.id.charge,true)

        }

    }
}
