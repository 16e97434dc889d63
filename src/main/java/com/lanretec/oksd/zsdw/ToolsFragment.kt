package com.lanretec.oksd.zsdw

import android.view.View
import android.widget.LinearLayout
import com.lanretec.oksd.xcsd.LazyFragment
import com.ys.clear.yjwjgl.R
import app.city.data.AdHelper
import app.city.data.ClickHelper
import org.jetbrains.anko.internals.AnkoInternals

class ToolsFragment: LazyFragment() {
    private var viewCache12 = HashMap<Int, View>()
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    override fun getLayoutId() = 2131427419

    override fun clearViewCache() {
        viewCache12.clear()
    }

    override fun initView() {

    }

    override fun initData() {
        (viewCache12.getOrPut(R.id.rl_tools_top) { requireView().findViewById(R.id.rl_tools_top) } as LinearLayout)?.let {
            AdHelper.setupTopLayout(requireActivity(), it)
        }
        ClickHelper.setClickAction(viewCache12.getOrPut(R.id.rl_tools_sdql) { requireView().findViewById(R.id.rl_tools_sdql) }, object : ClickHelper.Action {
            override fun onAction() {
                AnkoInternals.internalStartActivity(requireActivity(), ScanActivity::class.java, arrayOf())
            }
        })
        ClickHelper.setClickAction(viewCache12.getOrPut(R.id.rl_iv_tools_wfyh) { requireView().findViewById(R.id.rl_iv_tools_wfyh) }, object : ClickHelper.Action {
            override fun onAction() {
                AnkoInternals.internalStartActivity(requireActivity(), ExitActivity::class.java, arrayOf())
            }
        })
        ClickHelper.setClickAction(viewCache12.getOrPut(R.id.rl_tools_dcjc) { requireView().findViewById(R.id.rl_tools_dcjc) }, object : ClickHelper.Action {
            override fun onAction() {
                AnkoInternals.internalStartActivity(requireActivity(), BatteryIntroActivity::class.java, arrayOf())
            }
        })
    }
}
