package com.jalmefen.cvfd

import android.content.Context
import app.scan.data.virus.VirusInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StatusListAdapter(context: Context) :
    BaseQuickAdapter<VirusInfo, BaseViewHolder>(R.layout.item_scan_status) {
    override fun convert(holder: BaseViewHolder, item: VirusInfo) {
        when (item.status) {
            1 -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.ie_risk)
            }

            0 -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.no_risk)
            }

            2 -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.ie_second_risk)
            }

            3 -> {
                holder.setImageResource(R.id.ivStatus, R.drawable.pacpmxhui)
            }
        }
        holder.setText(R.id.tvStatus, item.label)
        holder.setText(R.id.tvDesc, item.desc)
        item.icon?.let { holder.setImageDrawable(R.id.ivAppIcon, it) }
    }
}
