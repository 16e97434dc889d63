package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.city.data.DateUtils
import app.media.data.AudioFile
import app.media.data.DocumentTypes
import app.media.data.VideoFile
import com.ys.clear.yjwjgl.R

class MusicItem(mContext: Context) : BaseCardDialog(mContext) {
    protected override fun getLayoutId(): Int {
        return R.layout.dialog_musicitem
    }

    protected override fun getWidthRatio(): Float {
        return 0.8f
    }

    protected override fun bindCloseButton() {
        val cancelButton: ImageView = findViewById<ImageView>(R.id.iv_dialog_close)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    protected override val dismissAnimator: AnimatorSet?
        protected get() = null
    protected override val showAnimator: AnimatorSet?
        protected get() = null

    fun bindVideoInfo(videoFile: VideoFile) {
        (findViewById(R.id.tv_name) as TextView).setText("名称：" + videoFile.getName())
        (findViewById(R.id.tv_time) as TextView).setText("时间：" + DateUtils.formatDate(videoFile.getDate()))
        (findViewById(R.id.tv_info) as TextView).setText("信息：" + DocumentTypes.formatInfo(videoFile.getDuration()))
        (findViewById(R.id.tv_adree) as TextView).setText("路径：" + videoFile.getSize())
    }

    fun bindAudioInfo(audioFile: AudioFile) {
        (findViewById(R.id.tv_name) as TextView).setText("名称：" + audioFile.getPath())
        (findViewById(R.id.tv_time) as TextView).setText("时间：" + DateUtils.formatDate(audioFile.getDate()))
        (findViewById(R.id.tv_info) as TextView).setText("信息：" + DocumentTypes.formatInfo(audioFile.getSize()))
        (findViewById(R.id.tv_adree) as TextView).setText("路径：" + audioFile.getName())
    }
}
