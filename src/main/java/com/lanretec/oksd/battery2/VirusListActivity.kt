/*
 * Shows the scan results. initListeners loads them from Action and keeps only entries whose level
 * is null or non-zero. It reports their count in a message and fills a StatusListAdapter, hiding
 * the list when nothing remains. initViews loads an ad and routes the back icon through
 * onBackPressed, so both back paths record a throttled timestamp, post an event and close the
 * screen.
 */
package com.lanretec.oksd.battery2

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.city.data.ClickHelper
import app.city.data.MmkvUtils
import app.security.scan.antian.Action
import app.security.scan.antian.VirusInfo
import app.util2.loadGGNative
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obvivik.weather.TypeWrapper
import com.jalmefen.cvfd.StatusListAdapter
import com.lanretec.oksd.xcsd.BaseActivity
import com.ys.clear.yjwjgl.R
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import java.util.Date

class VirusListActivity : BaseActivity() {
    /**
     * Holds only the filtered entries; it is filled once in initListeners.
     */
    private val virusList: MutableList<VirusInfo> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_virus_list
    }

    override fun onBackPressed() {
        // Updates the stored time only when at least 30 × 60 × 1000 = 1,800,000 ms have passed
        // since the last stored value; a press 20 minutes later leaves it unchanged.
        if (Date().time - MmkvUtils.getLong("guide_bdcs_time") >= 30 * 60 * 1000) {
            MmkvUtils.put("guide_bdcs_time", System.currentTimeMillis())
        }
        // Posted to the default EventBus before finishing, so subscribers receive it as this
        // screen closes.
        EventBus.getDefault().post(TypeWrapper(0,1,null))
        finish()
    }

    @SuppressLint("SetTextI18n")
    override fun initListeners() {
        val allList = Action.loadResults()
        val adapter: BaseQuickAdapter<VirusInfo, BaseViewHolder> =
            StatusListAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_virus).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_virus).adapter = adapter
        for (item in allList) {
            // Entries at level 0 are dropped; levels 0, 2 and null leave two entries, and the
            // message reads 共发现2个高风险应用.
            if (item.level == null || item.level != 0) {
                virusList.add(item)
            }
        }
        findViewById<TextView>(R.id.tv_bdcs_second_message).text =
            "共发现" + virusList.size + "个高风险应用"
        // When the filter leaves nothing, the list is hidden and the message still shows a count
        // of 0.
        if (virusList.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.recycler_virus).visibility = View.VISIBLE
            adapter.setList(virusList)
        } else {
            findViewById<RecyclerView>(R.id.recycler_virus).visibility = View.GONE
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val adLayout = findViewById<RelativeLayout>(R.id.rl_waste)
        loadGGNative(adLayout)
        val backView = findViewById<ImageView>(R.id.im_back)
        // The back icon goes through onBackPressed rather than finish, so it gets the same
        // timestamp and event handling as the system back action.
        ClickHelper.bindClick(backView, object : ClickHelper.Action {
            override fun onClick() {
                onBackPressed()
            }
        })
    }
}
