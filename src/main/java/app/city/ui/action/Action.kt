/*
 * Shows a non-cancelable consent dialog whose body text holds two tappable agreement links and
 * whose two buttons report the user's choice. The companion show builds the dialog, attaches the
 * listener and owner activity, then shows it; onCreate inflates the layout and calls setupText to
 * fill the text and wire the buttons. Each link records a flag through MmkvUtils and opens a page
 * through WebPageStarter. A listener must be set before either button is tapped, since both click
 * handlers dereference it with !!.
 */
package app.city.ui.action

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import app.cache.page.share.WebPageStarter
import app.city.data.MmkvUtils
import com.blankj.utilcode.util.SpanUtils
import com.ys.clear.yjwjgl.R

class Action(context: Context) : Dialog(context) {
    private var listener: ActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement)
        // Together with onKeyDown, this means the only ways out are the two buttons or finishing
        // the owner activity with Back.
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout draw its own shape, and MATCH_PARENT
        // stretches the dialog to full width.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        // This must follow setContentView, because setupText looks up views inside the inflated
        // content.
        setupText()
    }

    // Back closes the owning activity; every key is consumed
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val activity = ownerActivity
            activity?.finish()
        }
        return true
    }

    fun setupText() {
        val titleView = findViewById<TextView>(R.id.tv_title)
        val appName = context.getString(com.umeng.umzid.R.string.app_name)
        titleView.text = "欢迎使用$appName"

        val agreementTextView = findViewById<TextView>(R.id.tv_agreement)
        // This hides the selection highlight that would otherwise flash when a link is tapped.
        agreementTextView.highlightColor = Color.TRANSPARENT
        // SpanUtils applies setForegroundColor and setClickSpan to the segment appended just
        // before them, so each style call follows its link text; create() writes the styled text
        // into tv_agreement.
        val builder = SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
        builder.append("我们非常重视对个人信息的保护，在您使用我们产品前，请仔细阅读")
        builder.append("《隐私政策》")
        builder.setForegroundColor(Color.parseColor("#4C67FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Agreement.showPrivacy(context)
            }

            // This forces the link colour and underline instead of the paint's default link
            // colour.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4C67FF")
                ds.isUnderlineText = true
            }
        })
        builder.append("和")
        builder.append("《用户服务协议》")
        builder.setForegroundColor(Color.parseColor("#4C67FF"))
        builder.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                Agreement.showUser(context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#4C67FF")
                ds.isUnderlineText = true
            }
        })
        builder.append("全部条款。点击\"同意\"视为您已同意上述协议的全部内容。")
        builder.create()

        val cancelView = findViewById<TextView>(R.id.tv_cancel)
        cancelView.setOnClickListener {
            // Cancel leaves the dialog open, so the listener has to close it or its activity.
            listener!!.onCancel()
        }
        val agreeView = findViewById<TextView>(R.id.tv_agree)
        agreeView.setOnClickListener {
            // The listener runs before the dialog is dismissed.
            listener!!.onAgree()
            dismiss()
        }
    }

    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    companion object {
        fun show(activity: Activity?, listener: ActionListener?) {
            // If activity is null, nothing is created or shown.
            val agreementDialog = activity?.let { Action(it) }
            agreementDialog?.apply {
                setActionListener(listener)
                // onKeyDown needs ownerActivity in order to finish the activity on Back.
                this.ownerActivity = activity!!
                show()
            }
        }
    }

    object Agreement {
        fun showPrivacy(context: Context) {
            // Both links set the same flag before opening their page.
            MmkvUtils.put("agreementDialogIsClick", true)
            WebPageStarter.open(
                context, "privacy_agreement", "隐私协议", 1
            )
        }

        fun showUser(context: Context) {
            MmkvUtils.put("agreementDialogIsClick", true)
            WebPageStarter.open(
                context, "user_agreement", "用户协议", 1
            )
        }
    }

    interface ActionListener {
        fun onCancel()
        fun onAgree()
    }
}
