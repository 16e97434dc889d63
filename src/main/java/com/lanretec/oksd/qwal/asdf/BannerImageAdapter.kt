/*
 * Shows integer image resource ids in a banner: onCreateHolder inflates banner_image for each item
 * view and wraps it in a BannerViewHolder, which looks up iv_banner once, so onBindView only sets
 * each item's id on that cached ImageView.
 */
package com.lanretec.oksd.qwal.asdf

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.adapter.BannerAdapter
import com.lanretec.oksd.R

/**
 * 根据图片需要的样式继承 BannerAdapter 即可。
 * suppose the data is an Integer res id.
 */
internal class BannerImageAdapter protected constructor() : BannerAdapter<Int, BannerImageAdapter.BannerViewHolder>(null) {

    override fun onBindView(holder: BannerViewHolder, data: Int, position: Int, size: Int) {
        holder.imageView.setImageResource(data)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder {
        // Passing false leaves the view unattached so that the recycler can attach it itself.
        val imageView: View = LayoutInflater
            .from(parent?.context)
            .inflate(R.layout.banner_image, parent, false)
        return BannerViewHolder(imageView)
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView

        init {
            imageView = view.findViewById(R.id.iv_banner)
        }
    }
}
