package com.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/** The city pager of the weather tab: swiping between pages can be turned off (setScroll(false)) */
class NoScrollViewPager(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var scroll = true

    fun setScroll(scroll: Boolean) {
        this.scroll = scroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = scroll && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = scroll && super.onTouchEvent(ev)
}
