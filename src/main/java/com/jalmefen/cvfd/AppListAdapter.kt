/*
 * Shows one row per file entry: an icon read from the APK archive at the entry's path, the entry's
 * name, its formatted size, and a select mark taken from the entry's checked flag. convert calls
 * loadAppIcon each time a row is bound, so the archive is parsed again on every rebind. When no
 * icon comes back, the bundled APK drawable is shown instead.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.media.data.DocumentFile as FileEntry
import app.media.data.FileSizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AppListAdapter(context: Context) :
    BaseQuickAdapter<FileEntry, BaseViewHolder>(R.layout.item_local_suspicious) {

    override fun convert(holder: BaseViewHolder, item: FileEntry) {
        val appIcon = holder.getView<ImageView>(R.id.ivAppIcon)
        val selectIcon = holder.getView<ImageView>(R.id.ivSelect)
        val loadIcon = loadAppIcon(context, item.path)
        if (loadIcon != null) {
            appIcon.setImageDrawable(loadIcon)
        } else {
            appIcon.setImageResource(R.drawable.ico_apk_icon)
        }
        holder.setText(R.id.tvTitle, item.name)
        holder.setText(R.id.tvSize, FileSizeUtils.formatSize(item.size).toString())
        selectIcon.isSelected = item.isChecked
    }

    /**
     * Parses the archive through PackageManager, then sets sourceDir and publicSourceDir to the
     * file path so that loadIcon reads resources from the archive itself. Returns null when the
     * archive can't be parsed or the icon decode runs out of memory.
     */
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
