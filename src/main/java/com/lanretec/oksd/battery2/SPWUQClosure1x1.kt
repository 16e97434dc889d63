package com.lanretec.oksd.battery2

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.clear.yjwjgl.R
import shared.ads.helper.loadFullScreenAd
import shared.recyclerview.adapter.base.click.listener.ItemChildClickListener

class SPWUQClosure1x1(
    private val closure: SPWUQClosure
) : ItemChildClickListener {

    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        if (view.id != R.id.btn_order) return
        loadFullScreenAd(closure.fragment.requireActivity()) {
            closure.fragment.adapter?.setSelectedPosition(position)
        }
    }
}
