package com.lanretec.oksd.qwal.cxzx.vbgf

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/** Base of the location dialogs: shows the subclass's layout, then lets it set up its views */
abstract class BaseDialogFragment : DialogFragment() {
    abstract fun getLayoutId(): Int

    open fun initViews() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }
}
