/*
 * Reacts to child clicks in the games list, but only clicks on the insolubly view.
 */
package com.lanretec.oksd.battery2

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.clear.yjwjgl.R
import app.util2.loadFull
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lanretec.oksd.zsdw.TeaserPageLoader

class TeaserAnswerClick(
    private val closure: TeaserPageLoader
) : OnItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id != R.id.insolubly) return
        // The row is marked selected only inside the loadFull callback, so selection waits until
        // that call has run it.
        closure.fragment.requireActivity().loadFull {
            closure.fragment.adapter?.setSelectedPosition(position)
        }
    }
}
