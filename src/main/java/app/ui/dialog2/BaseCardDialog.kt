package app.ui.dialog2

import android.content.Context
import android.view.View

/**
 * Base of the diary dialogs: the app's card dialog, set up in the steps these dialogs override (views, data, events).
 * getTopView/getBottomView are hooks ConfirmDialog overrides; none of the dialogs gives a view there.
 */
abstract class BaseCardDialog(context: Context) : app.ui.dialog.BaseCardDialog(context) {

    open fun initView() {}

    open fun initData(): Any? = null

    open fun initEvent(): Any? = null

    open fun getTopView(): View? = null

    open fun getBottomView(): View? = null

    override fun setupViews() {
        initView()
        initData()
        initEvent()
    }
}
