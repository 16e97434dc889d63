package com.lanretec.oksd.xcsd

import android.os.Bundle

import com.weather.repository.base.ScopedLaunchViewModel

abstract class ViewModelActivity<VM : ScopedLaunchViewModel> : BaseActivity() {

    protected lateinit var mViewModel: VM

    override fun initActivity(savedInstanceState: Bundle?) {
        mViewModel = createViewModel()
        initData()
        super.initActivity(savedInstanceState)
    }

    protected abstract fun createViewModel(): VM

    protected abstract fun initData()
}
