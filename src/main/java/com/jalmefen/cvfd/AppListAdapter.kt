package com.jalmefen.cvfd

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.media.data.FileEntry
import app.media.data.FileSizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AppListAdapter(context: Context) :
    BaseQuickAdapter<FileEntry, BaseViewHolder>(R.layout.item_local_suspicious) {

    override fun convert(holder: BaseViewHolder, item: FileEntry) {
        val appIcon = holder.getView<ImageView>(R.id.ivAppIcon)
        val selectIcon = holder.getView<ImageView>(R.id.ivSelect)
        val icon = item.icon
        if (icon != null) {
            appIcon.setImageDrawable(icon)
        } else {
            val loadIcon = loadAppIcon(context, item.path)
            if (loadIcon != null) {
                appIcon.setImageDrawable(loadIcon)
            } else {
                appIcon.setImageResource(R.drawable.ico_apk_icon)
            }
        }
        holder.setText(R.id.tvTitle, item.title)
        holder.setText(R.id.tvSize, FileSizeUtils.formatSize(item.size).toString())
        selectIcon.isSelected = item.isSelected
    }

    fun loadAppIcon(context: Context, sourceDir: String?): Drawable? {
        val packageManager = context.packageManager
        val packageArchiveInfo =
            packageManager.getPackageArchiveInfo(sourceDir!!, PackageManager.GET_ACTIVITIES)
        if (packageArchiveInfo != null) {
            with(packageArchiveInfo) {
                var applicationInfo: ApplicationInfo = this.applicationInfo
                applicationInfo.sourceDir = sourceDir
                applicationInfo.publicSourceDir = sourceDir
                return try {
                    applicationInfo.loadIcon(packageManager)
                } catch (e: OutOfMemoryError) {
                    null
                }
            }
        }
        return null
    }
}
