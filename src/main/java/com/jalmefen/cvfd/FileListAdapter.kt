/*
 * Binds file entries to selectable rows that show the name with its extension, the file's length
 * on disk, and a type icon chosen by the entry's numeric type. Selection is kept outside the
 * items, in selectedItems. A row shows as selected only when that list contains the item.
 * setSelectedItems swaps the list and redraws every row.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.content.Context
import android.widget.ImageView
import app.media.data.FileSizeUtils
import app.media.data.DocumentFile as FileItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File

class FileListAdapter(context: Context) :
    BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_selectable_file) {
    /**
     * Membership is tested with the items' equality. Assigning this field directly does not redraw
     * anything, so selection changes go through setSelectedItems.
     */
    @JvmField
    var selectedItems: MutableList<FileItem> = mutableListOf()

    override fun convert(
        helper: BaseViewHolder,
        item: FileItem
    ) {
        val selectIcon = helper.getView<ImageView>(R.id.ivSelect)
        val fileTypes = helper.getView<ImageView>(R.id.ivAppIcon)
        helper.setText(
            R.id.tvDate,
            FileSizeUtils.fileLength(File(item.path)).toString()
        )
        selectIcon.isSelected = selectedItems.contains(item)
        // The title appends everything from the last dot in the path. For example, name "report"
        // with path "/x/report.pdf" gives "report.pdf".
        helper.setText(
            R.id.tvTitle,
            item.name + item.path.substring(item.path.lastIndexOf("."))
        )
        // Types outside 1 to 6 leave the icon view unchanged.
        when (item.type) {
            1 -> fileTypes.setImageResource(R.drawable.scan_file_apk)
            2 -> fileTypes.setImageResource(R.drawable.scan_file_rar)
            3 -> fileTypes.setImageResource(R.drawable.scan_file_doc)
            4 -> fileTypes.setImageResource(R.drawable.scan_file_pdf)
            5 -> fileTypes.setImageResource(R.drawable.scan_file_ppt)
            6 -> fileTypes.setImageResource(R.drawable.scan_file_xls)
        }
    }

    fun setSelectedItems(selectList: MutableList<FileItem>) {
        this.selectedItems = selectList
        notifyDataSetChanged()
    }
}
