/*
 * Binds file entries to selectable rows: the name with its extension, the length on disk, and a
 * type icon for numeric types 1 to 6. Selection is read from a separately held list. Each row also
 * gets a background chosen by its place in the data: first, last, middle, or a single-row style
 * when there are fewer than two items.
 */
package com.jalmefen.cvfd

import com.ys.clear.yjwjgl.R
import android.content.Context
import android.widget.ImageView
import app.media.data.DocumentFile as FileItem
import app.media.data.FileSizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File

class SelectableFileAdapter(
    context: Context
) : BaseQuickAdapter<FileItem, BaseViewHolder>(R.layout.item_selectable_file) {

    /**
     * Held as a read-only list. Selection changes come through setSelectedItems, which replaces it
     * and redraws every row.
     */
    @JvmField
    var selectedItems: List<FileItem> = mutableListOf()

    override fun convert(holder: BaseViewHolder, file: FileItem) {
        val fileImg = holder.getView<ImageView>(R.id.ivSelect)
        val fileTypeImg = holder.getView<ImageView>(R.id.ivAppIcon)
        holder.setText(R.id.tvDate, FileSizeUtils.fileLength(File(file.path)).toString())
        fileImg.isSelected = selectedItems.contains(file)
        holder.setText(R.id.tvTitle, file.name + file.path.substring(file.path.lastIndexOf(".")))
        when (file.type) {
            1 -> fileTypeImg.setImageResource(R.drawable.scan_file_apk)
            2 -> fileTypeImg.setImageResource(R.drawable.scan_file_rar)
            3 -> fileTypeImg.setImageResource(R.drawable.scan_file_doc)
            4 -> fileTypeImg.setImageResource(R.drawable.scan_file_pdf)
            5 -> fileTypeImg.setImageResource(R.drawable.scan_file_ppt)
            6 -> fileTypeImg.setImageResource(R.drawable.scan_file_xls)
        }
        // Row background depends on the item's position in the list
        if (data.size >= 2) {
            // Example: with three items, index 0 gets res_item_ll1, index 2 gets res_item_ll, and
            // index 1 gets the plain color.
            if (data.indexOf(file) == 0) {
                holder.setBackgroundResource(R.id.ll_bg, R.drawable.res_item_ll1)
            } else if (data.indexOf(file) == data.size - 1) {
                holder.setBackgroundResource(R.id.ll_bg, R.drawable.res_item_ll)
            } else {
                holder.setBackgroundResource(R.id.ll_bg, R.color.color_F9FAFC)
            }
        } else {
            // With zero or one item, the lone row uses res_item_ll3.
            holder.setBackgroundResource(R.id.ll_bg, R.drawable.res_item_ll3)
        }
    }

    /**
     * The full redraw is needed because each row reads its select mark from this list at bind
     * time.
     */
    fun setSelectedItems(selectList: List<FileItem>) {
        this.selectedItems = selectList
        notifyDataSetChanged()
    }
}
