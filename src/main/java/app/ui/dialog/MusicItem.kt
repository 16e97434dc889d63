/*
 * A card dialog that shows one media file's name, formatted date, formatted size and path, and
 * closes when its close image is tapped. The base class gets the layout and width ratio from the
 * overrides here, and setupViews wires the close button. Either bind method then fills the same
 * four text views.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.city.data.DateUtils
import app.media.data.AudioFile
import app.media.data.FileSizeUtils
import app.media.data.VideoFile
import com.ys.clear.yjwjgl.R

class MusicItem(mContext: Context) : BaseCardDialog(mContext) {
    override fun getLayoutId(): Int {
        return R.layout.dialog_musicitem
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Only the close icon gets a listener; a tap calls dismiss.
     */
    override fun setupViews() {
        val cancelButton: ImageView = findViewById<ImageView>(R.id.iv_dialog_close)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    override fun getExitAnimator(): AnimatorSet? = null
    override fun getEnterAnimator(): AnimatorSet? = null

    /**
     * Each field is written as a fixed caption plus a value. The date is formatted by
     * DateUtils.formatTime and the byte size by FileSizeUtils.formatSize.
     */
    fun bindVideoInfo(videoFile: VideoFile) {
        findViewById<TextView>(R.id.tv_name).setText("名称：" + videoFile.getName())
        findViewById<TextView>(R.id.tv_time).setText("时间：" + DateUtils.formatTime(videoFile.getDate()))
        findViewById<TextView>(R.id.tv_info).setText("信息：" + FileSizeUtils.formatSize(videoFile.getSize()))
        findViewById<TextView>(R.id.tv_adree).setText("路径：" + videoFile.getPath())
    }

    /**
     * This writes the same four views as bindVideoInfo, so whichever bind method runs last decides
     * what the dialog shows.
     */
    fun bindAudioInfo(audioFile: AudioFile) {
        findViewById<TextView>(R.id.tv_name).setText("名称：" + audioFile.getName())
        findViewById<TextView>(R.id.tv_time).setText("时间：" + DateUtils.formatTime(audioFile.getDate()))
        findViewById<TextView>(R.id.tv_info).setText("信息：" + FileSizeUtils.formatSize(audioFile.getSize()))
        findViewById<TextView>(R.id.tv_adree).setText("路径：" + audioFile.getPath())
    }
}
