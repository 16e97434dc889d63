/*
 * Shows each app item's label with one of three status views: a progress bar, a close image or a
 * second image. A package_name equal to "success" shows the progress bar. isSelect then overrides
 * that and shows the close image, so an item with both shows only the close image.
 */
package com.jalmefen.cvfd

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.AppInfo as AppItem
import com.ys.clear.yjwjgl.R

class PackageStatusAdapter(mcontext: Context) :
    BaseQuickAdapter<AppItem, BaseViewHolder>(R.layout.item_package_status) {
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun convert(holder: BaseViewHolder, item: AppItem) {
        holder.setText(R.id.tvAppLabel, item.label);
        val imgclose = holder.getView<AppCompatImageView>(R.id.iv_close_status);
        val imgxc = holder.getView<AppCompatImageView>(R.id.iv_xc_status);
        val pb = holder.getView<ProgressBar>(R.id.pb_status);

        // When neither condition holds, visibility stays as the layout or an earlier binding left
        // it.
        if (item.package_name == "success") {
            imgclose.visibility = View.GONE;
            imgxc.visibility = View.GONE;
            pb.visibility = View.VISIBLE;
        }
        if (item.isSelect) {
            pb.visibility = View.GONE;
            imgclose.visibility = View.VISIBLE;
            imgxc.visibility = View.GONE;
        }
    }
}
