/*
 * Binds scan results to rows: a status image picked from the result's level, the app name, the
 * description, and the app icon when the result has one.
 */
package com.jalmefen.cvfd

import android.content.Context
import app.security.scan.antian.VirusInfo
import com.ys.clear.yjwjgl.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StatusListAdapter(context: Context) :
    BaseQuickAdapter<VirusInfo, BaseViewHolder>(R.layout.item_scan_status) {
    override fun convert(holder: BaseViewHolder, item: VirusInfo) {
        // Levels 0 to 3 each map to one drawable. Any other level leaves the status image
        // unchanged.
        when (item.level) {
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
        holder.setText(R.id.tvStatus, item.appName)
        holder.setText(R.id.tvDesc, item.virusDescription)
        // A null icon skips the call, so the image view keeps its previous drawable.
        item.icon?.let { holder.setImageDrawable(R.id.ivAppIcon, it) }
    }
}
