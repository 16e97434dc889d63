/*
 * Binds each BrainsBean to a row that shows its content and an answer button. Only the row at
 * selectedPosition shows the answer with accent styling; every other row shows a prompt. The
 * button is registered as a child click view so the host can react to taps. setSelectedPosition
 * updates the selection and rebinds the affected rows.
 */
package com.app.adapter

import com.baidu.ocr.sdk.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.BrainsBean

class BrainsAdapter : BaseQuickAdapter<BrainsBean, BaseViewHolder>(R.layout.nightmare_showed) {
    /**
     * -1 means no row is selected.
     */
    @JvmField
    var selectedPosition = -1
    init {
        addChildClickViewIds(R.id.insolubly)
    }

    fun setSelectedPosition(position: Int) {
        val previousPosition = selectedPosition
        selectedPosition = position
        // Skipping -1 avoids notifying a row that does not exist. Skipping an unchanged position
        // avoids a double refresh. For example, moving from 2 to 5 rebinds rows 2 and 5.
        if (previousPosition != -1 && previousPosition != position) notifyItemChanged(previousPosition)
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: BrainsBean) {
        holder.setText(R.id.retentively, item.content)
        // 根据选中状态更新按钮文本和样式
        if (selectedPosition == holder.adapterPosition) {
            holder.setText(R.id.insolubly, item.answer)
            holder.setTextColorRes(R.id.insolubly, R.color.colorAccent)
            holder.setBackgroundResource(R.id.insolubly, R.drawable.wgkwi)
        } else {
            holder.setText(R.id.insolubly, "查看答案")
            holder.setTextColorRes(R.id.insolubly, R.color.colorPrimary)
            holder.setBackgroundResource(R.id.insolubly, R.drawable.aslmn)
        }
    }
}
