package com.lanretec.oksd

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lanretec.oksd.agreement.ProfileFragment
import com.lanretec.oksd.zsdw.ModeFragment
import com.lanretec.oksd.battery2.PhoneCleanFragment
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R

/**
 * The main screen: a bottom tab host of 首页 (PhoneCleanFragment), 百宝箱 (ModeFragment) and 我的 (ProfileFragment).
 * The "index" extra chooses the tab it opens on.
 */
class MainActivity : BaseActivity() {
    // each tab's fragment, made when the tab is first shown
    private val tabs: Map<Int, () -> Fragment> = mapOf(
        0 to { PhoneCleanFragment() },
        1 to { ModeFragment() },
        2 to { ProfileFragment() },
    )
    private val fragments = HashMap<Int, Fragment>()
    var currentTab = -1
        private set

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews(savedInstanceState: Bundle?) {
        selectTab(intent.getIntExtra("index", 0))
    }

    override fun initListeners() {
        val bar = findViewById<LinearLayout>(R.id.ll_tabs)
        for (i in 0 until bar.childCount) {
            bar.getChildAt(i).setOnClickListener { selectTab(i) }
        }
    }

    fun selectTab(index: Int) {
        val bar = findViewById<LinearLayout>(R.id.ll_tabs)
        for (i in 0 until bar.childCount) {
            (bar.getChildAt(i) as TextView).setTextColor(
                ContextCompat.getColor(this, if (i == index) R.color.colorAccent else R.color.tab_normal)
            )
        }
        currentTab = index
        val tab = tabs[index] ?: return
        val transaction = supportFragmentManager.beginTransaction()
        tabs.keys.forEach { i -> supportFragmentManager.findFragmentByTag("tab$i")?.let { fragments.getOrPut(i) { it } } }
        fragments.values.forEach { transaction.hide(it) }
        val fragment = fragments.getOrPut(index) { tab().also { transaction.add(R.id.fl_content, it, "tab$index") } }
        transaction.show(fragment).commit()
    }
}
