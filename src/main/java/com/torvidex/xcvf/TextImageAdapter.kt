/*
 * Binds each OptionItem to an item_text_image row, where its label becomes the text and its code
 * is used as the image resource id.
 */
package com.torvidex.xcvf

import app.ui.dialog2.OptionItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TextImageAdapter : BaseQuickAdapter<OptionItem, BaseViewHolder>(R.layout.item_text_image) {

    override fun convert(helper: BaseViewHolder, item: OptionItem) {
        helper.setText(R.id.text, item.label)
        helper.setImageResource(R.id.image, item.code)
    }
}
