/*
 * Defers a fragment's setup until it is first resumed while not hidden. onResume runs lazyLoad
 * (initData, then initView) once, guarded by hasLoaded. onDestroyView clears the flag and empties
 * the view cache, so a recreated view is set up again. findCachedView searches the current root
 * view and stores only the views it finds.
 */
package com.lanretec.oksd.xcsd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import java.util.HashMap

/**
 * Fragments are lazy loaded after the interface is shown.
 */
abstract class LazyFragment : Fragment() {

    private var viewCache: HashMap<Int, View>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hasLoaded = false
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // A fragment that is hidden when resumed skips the load; this class does not react to
        // later unhiding.
        if (!hasLoaded && !isHidden) {
            lazyLoad()
            hasLoaded = true
        }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initData()

    protected abstract fun initView()

    protected open fun lazyLoad() {
        initData()
        initView()
    }

    open fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // Misses, whether there is no root view yet or the id is absent, are not cached, so later
        // calls search again.
        return cache[id] ?: view?.findViewById<View>(id)?.also { cache[id] = it }
    }

    protected open fun clearViewCache() {
        viewCache?.clear()
    }

    private var hasLoaded = false
}
