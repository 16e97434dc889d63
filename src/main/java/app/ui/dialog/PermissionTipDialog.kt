/*
 * Permission prompt card that loads a native view into fl_container through loadGGNative and fills
 * its message by type. init runs after the field initializer, so the constructor's type replaces
 * the default 1 before setupViews reads it. bt_quit calls the public listener and then dismisses;
 * bt_cancle only dismisses.
 */
package app.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util2.loadGGNative
import com.ys.clear.yjwjgl.R

/**
 * 权限提示弹窗
 */
class PermissionTipDialog(
    context: Context,
    type: Int
) : BaseCardDialog(context) {

    private var type = 1
    private var context: Context?
    private val layoutId = R.layout.dialog_permission_tips
    override fun getWidthRatio() = 0.8f

    override fun getLayoutId(): Int {
        return layoutId
    }

    init {
        this.type = type
        this.context = context
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        val fl_container = findViewById<FrameLayout>(R.id.fl_container)
        (this.context as Activity).loadGGNative(fl_container, 1)
        // Types 1, 2 and 3 pick the storage, camera and location texts; other values keep the
        // layout's text.
        when (type) {
            1 -> {
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“存储权限”，提供全面的管理文件服务，请开启权限"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_content).text =
                    "需要访问您的“定位权限”，基于您的位置信息提供当地天气信息，请开启权限"
            }
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            listener?.onClick()
            dismiss()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    /**
     * 点击监听
     */
    interface Listener {
        fun onClick()
    }

    override fun getEnterAnimator() = null

    override fun getExitAnimator() = null
    /*点击*/
    var listener: Listener? = null

}
