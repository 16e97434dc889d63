/*
 * Shows a loading layout in a transparent-background dialog that the user cannot dismiss, so the
 * code that shows it must also dismiss it.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.ys.clear.yjwjgl.R

class LoadingDialog(context: Context) : Dialog(context, R.style.transparentBgDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false) // 调用这个方法时，按对话框以外的地方不起作用。按返回键起作用
        setCancelable(false) // 调用这个方法时，按对话框以外的地方不起作用。按返回键也不起作用
    }
}
