/*
 * Shows a set of tool tiles: a top container is passed to the activity's loadGGNative extension,
 * and each of six tiles is bound through ClickHelper to start one activity. Views are found once
 * through requireView() and cached in viewCache12, which onDestroyView clears.
 */
package com.lanretec.oksd.zsdw

import android.view.View
import android.widget.LinearLayout
import com.lanretec.oksd.xcsd.LazyFragment
import com.ys.clear.yjwjgl.R
import app.util2.loadGGNative
import com.lanretec.oksd.battery2.BatteryIntroActivity
import com.lanretec.oksd.battery.BatteryStatusActivity
import com.lanretec.oksd.battery2.DetectionActivity
import com.lanretec.oksd.vbgr.CoolingEntryActivity
import com.lanretec.oksd.battery2.ScanActivity
import com.lanretec.oksd.battery2.WifiOptimizeActivity
import app.city.data.ClickHelper
import org.jetbrains.anko.internals.AnkoInternals

class ToolsFragment: LazyFragment() {
    private var viewCache12 = HashMap<Int, View>()
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    override fun getLayoutId() = R.layout.fragment_tools

    override fun clearViewCache() {
        viewCache12.clear()
    }

    override fun initView() {

    }

    override fun initData() {
        (viewCache12.getOrPut(R.id.rl_tools_top) { requireView().findViewById(R.id.rl_tools_top) } as LinearLayout)?.let {
            // The cast yields a non-null LinearLayout, so this runs whenever the cast succeeds.
            requireActivity().loadGGNative(it)
        }
        ClickHelper.bindClick(viewCache12.getOrPut(R.id.rl_tools_sdql) { requireView().findViewById(R.id.rl_tools_sdql) }, object : ClickHelper.Action {
            override fun onClick() {
                // An empty extras array makes internalStartActivity start the activity with an
                // Intent carrying no extras. requireActivity() is evaluated at click time and
                // throws if the fragment has been detached by then.
                AnkoInternals.internalStartActivity(requireActivity(), ScanActivity::class.java, arrayOf())
            }
        })
        ClickHelper.bindClick(viewCache12.getOrPut(R.id.rl_iv_tools_wfyh) { requireView().findViewById(R.id.rl_iv_tools_wfyh) }, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivity(requireActivity(), WifiOptimizeActivity::class.java, arrayOf())
            }
        })
        ClickHelper.bindClick(viewCache12.getOrPut(R.id.rl_tools_dcjc) { requireView().findViewById(R.id.rl_tools_dcjc) }, object : ClickHelper.Action {
            override fun onClick() {
                AnkoInternals.internalStartActivity(requireActivity(), BatteryIntroActivity::class.java, arrayOf())
            }
        })
        // the screens that nothing else opens: CPU cooling, battery status, security test
        mapOf(
            R.id.rl_tools_cpujw to CoolingEntryActivity::class.java,
            R.id.rl_tools_hdyh to BatteryStatusActivity::class.java,
            R.id.rl_tools_aqjc to DetectionActivity::class.java
        ).forEach { (id, screen) ->
            ClickHelper.bindClick(viewCache12.getOrPut(id) { requireView().findViewById(id) }, object : ClickHelper.Action {
                // Each listener captures its own id and screen pair from the loop, so each of the
                // three tiles opens the class it is mapped to, without extras like the tiles
                // above.
                override fun onClick() {
                    AnkoInternals.internalStartActivity(requireActivity(), screen, arrayOf())
                }
            })
        }
    }
}
