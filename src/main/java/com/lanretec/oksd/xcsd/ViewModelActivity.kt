/*
 * Extends BaseActivity's setup so that the view model is created and initData runs before
 * initViews and initListeners, which can then use viewModel.
 */
package com.lanretec.oksd.xcsd

import android.os.Bundle

import com.weather.repository.base.ScopedLaunchViewModel

abstract class ViewModelActivity<VM : ScopedLaunchViewModel> : BaseActivity() {

    /**
     * Reading this before initActivity runs throws, because it is lateinit.
     */
    lateinit var viewModel: VM

    override fun initActivity(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        initData()
        super.initActivity(savedInstanceState)
    }

    protected abstract fun createViewModel(): VM

    protected abstract fun initData()
}
