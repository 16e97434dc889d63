/*
 * Fills each item_app_icon row with one Drawable from the list, which Glide loads into that row's
 * iv_icon view using the context given to the constructor.
 */
package com.lanretec.oksd.battery

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ys.clear.yjwjgl.R

class DrawableAdapter(private val mcontext: Context) :
    BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.item_app_icon) {
    override fun convert(holder: BaseViewHolder, item: Drawable) {
        val iv = holder.getView<ImageView>(R.id.iv_icon)
        Glide.with(mcontext).load(item).into(iv)
    }
}
