package com.torvidex.xcvf

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import app.city.data.StringUtils
import app.ui.dialog2.DiaryRepository
import app.ui.dialog2.MoreOptionsDialog
import app.util2.loadInter
import com.ys.clear.yjwjgl.R

class DiarySaveAction(private val activity: DiaryWriteActivity): (() -> Unit) {
    override fun invoke() {
        // A new diary or one already switched to editing is saved; otherwise offer delete/edit
        val currentDiary = DiaryWriteActivity.diary
        // Parsed as (diary present with id 0) || isReadOnly. For example, a null diary with
        // isReadOnly false falls through to the options dialog, while isReadOnly true saves
        // whatever the diary is.
        if (currentDiary != null && currentDiary.id == 0 || activity.isReadOnly) {
            val title = activity.findViewById<EditText>(R.id.et_title).text.toString()
            // Both fields must be non-empty; each failed check shows a short toast and returns
            // without saving.
            if (StringUtils.isEmpty(title)) {
                Toast.makeText(activity, "请编辑日记标题", Toast.LENGTH_SHORT).show()
                return
            }
            val content = activity.findViewById<EditText>(R.id.et_content).text.toString()
            if (StringUtils.isEmpty(content)) {
                Toast.makeText(activity, "请编辑日记内容", Toast.LENGTH_SHORT).show()
                return
            }
            activity.saveDiary()
            return
        }
        val dialog = MoreOptionsDialog(activity)
        dialog.setActionListener(object : MoreOptionsDialog.Action {
            override fun onDelete() {
                activity.loadInter {
                    val diary = DiaryWriteActivity.diary
                    // A null diary skips deletion, yet the callback still receives "delete" and
                    // the screen closes.
                    diary?.let {
                        DiaryRepository.deleteDiary(diary)
                    }
                    DiaryWriteActivity.callback?.onResult("delete")
                    activity.finish()
                }
            }

            override fun onEdit() {
                activity.loadInter {
                    // Setting the flag sends the next save press into the validate-and-save
                    // branch.
                    activity.isReadOnly = true
                    // Switches to the save icon and enables the title, content, image and both
                    // picker views.
                    activity.findViewById<ImageView>(R.id.iv_save).setImageResource(R.mipmap.ic_diary_save)
                    activity.findViewById<EditText>(R.id.et_title).isEnabled = true
                    activity.findViewById<EditText>(R.id.et_content).isEnabled = true
                    activity.findViewById<FrameLayout>(R.id.ll_img).isEnabled = true
                    activity.findViewById<LinearLayout>(R.id.ll_select_weather).isEnabled = true
                    activity.findViewById<LinearLayout>(R.id.ll_select_feel).isEnabled = true
                }
            }

        })
        dialog.show()
    }

}
