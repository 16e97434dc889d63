/*
 * Defers view model creation and view setup until the lazy load runs, creating the view model
 * before initViews, then clears cached views when the view is destroyed.
 */
package com.lanretec.oksd.xcsd

import android.view.View

import com.weather.repository.base.ScopedLaunchViewModel

/**
 * Fragments are lazy loaded after the interface is shown.
 */
abstract class ViewModelFragment<VM : ScopedLaunchViewModel> : LazyFragment() {

    lateinit var viewModel: VM

    private var viewCache3: HashMap<Int, View>? = null

    override fun lazyLoad() {
        // Must come before initViews, because reading the lateinit viewModel earlier throws
        // UninitializedPropertyAccessException.
        viewModel = createViewModel()
        initViews()
        super.lazyLoad()
    }

    protected abstract fun createViewModel(): VM

    protected abstract fun initViews()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        super.clearViewCache()
        viewCache3?.clear()
    }
}
