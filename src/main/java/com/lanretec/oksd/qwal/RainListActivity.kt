/*
 * Screen that lists daily rain forecasts passed in through companion-object fields rather than the
 * Intent. Callers use launch, which stores the list and location and then starts the activity.
 * initViews later reads those fields to set the title and fill the RainAdapter. Native ads load
 * into one container during view setup and into another on every onStart.
 */
package com.lanretec.oksd.qwal

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util2.loadGGNative
import com.core.weather.AddressManagerBean as Location
import com.data.model.weather.DailyForecast
import com.lanretec.oksd.xcsd.BaseActivity
import com.jalmefen.cvfd.RainAdapter
import com.ys.clear.yjwjgl.R

class RainListActivity : BaseActivity() {

    companion object {

        /**
         * These static holders are overwritten by each launch, and initViews reads whatever was
         * stored last.
         */
        private var rainList: MutableList<DailyForecast>? = null
        private var location: Location? = null

        fun launch(requireActivity: FragmentActivity, rainListOf: MutableList<DailyForecast>, location: Location?) {
            cacheRainList(rainListOf)
            RainListActivity.location = location

            Intent(requireActivity, RainListActivity::class.java).let {
                requireActivity.startActivity(it)
            }
        }

        fun cacheRainList(list: MutableList<DailyForecast>) {
            rainList = list
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rain_list
    }

    override fun initListeners() {

    }

    override fun initViews(savedInstanceState: Bundle?) {

        val adContent = findViewById<RelativeLayout>(R.id.rl_top)
        loadGGNative(adContent)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        location?.let {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.visibility = View.VISIBLE
            // The title is the first non-empty of district and city, otherwise province, otherwise
            // an empty string. For example, an empty district with a city set shows the city.
            tvTitle.text = it.district.takeIf { it1 ->
                !it1.isNullOrEmpty()
            } ?: it.city.takeIf { it2 ->
                !it2.isNullOrEmpty()
            } ?: it.province ?: ""
        } ?: run {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }

        val adapter = RainAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.VERTICAL,
            false
        )
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The cached list may be null if launch or cacheRainList never ran.
        adapter.setList(rainList)

    }

    /**
     * This runs each time the screen returns to the foreground, so the ad load into this container
     * repeats.
     */
    override fun onStart() {
        super.onStart()

        val adContent = findViewById<FrameLayout>(R.id.fy_content)
        loadGGNative(adContent)

    }

}
