package com.torvidex.xcvf

import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import app.common.text.StringUtils2
import app.ui.dialog2.DiaryRepository
import app.ui.dialog2.MoreOptionsDialog
import app.util2.ext.loadInfoFlowAd
import com.ys.clear.yjwjgl.R

class SPWMLClosure4x1(private val activity: SPWML): (() -> Unit) {
    override fun invoke() {
        // A new diary or one already switched to editing is saved; otherwise offer delete/edit
        val currentDiary = SPWML.currentDiary
        if (currentDiary != null && currentDiary.id == 0 || activity.isReadOnly()) {
            val title = activity.findViewById<EditText>(R.id.et_title).text.toString()
            if (StringUtils2.isEmpty(title)) {
                Toast.makeText(activity, "请编辑日记标题", Toast.LENGTH_SHORT).show()
                return
            }
            val content = activity.findViewById<EditText>(R.id.et_content).text.toString()
            if (StringUtils2.isEmpty(content)) {
                Toast.makeText(activity, "请编辑日记内容", Toast.LENGTH_SHORT).show()
                return
            }
            activity.saveDiary()
            return
        }
        val dialog = MoreOptionsDialog(activity)
        dialog.setListener(object : MoreOptionsDialog.Action {
            override fun onDelete() {
                activity.loadInfoFlowAd {
                    val diary = SPWML.currentDiary
                    diary?.let {
                        DiaryRepository.removeDiary(diary)
                    }
                    SPWML.callback?.onResult("delete")
                    activity.finish()
                }
            }

            override fun enableEditing() {
                activity.loadInfoFlowAd {
                    activity.setDiaryIndex(true)
                    activity.findViewById<ImageView>(R.id.iv_save).setImageResource(2131493052)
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
