package com.lanretec.oksd.battery2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvivik.weather.BrainsBean
import com.lanretec.oksd.xcsd.LazyFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.jalmefen.cvfd.GamesAdapter
import com.ys.clear.yjwjgl.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import shared.ads.helper.loadInfoFlowAd
import shared.keyservice.client.CharKeyUtils
import shared.keyservice.client.KeyCallback
import shared.storage.PreferenceStore.MmkvUtils

class GamesFragment : LazyFragment() {
    internal var page = 1
    internal var adapter: GamesAdapter? = null
    internal var games: List<BrainsBean> = ArrayList()

    // Loads the current page of games in a main-thread coroutine
    internal fun loadGames() {
        CoroutineScope(Dispatchers.Main).launch(block = SPWUQClosure(this))
    }

    // Fetches the key, stores it and then loads the games
    private fun requestAuthKey() {
        CharKeyUtils.requestKey("rjwjgl", false, "lxyswl", object : KeyCallback {
            override fun onResult(authCode: String?) {
                authCode?.let {
                    MmkvUtils.put("key_naozi", it)
                    loadGames()
                }
            }
        })
    }

    override fun initView() {
        val authCode = MmkvUtils.getString("key_naozi")
        if (authCode.isNullOrEmpty()) {
            requestAuthKey()
        } else loadGames()
    }

    override fun initData() {
        run {
            val layoutManager =
                object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.rcv_games)
            mRecyclerView.layoutManager = layoutManager
            adapter = GamesAdapter()
            mRecyclerView.adapter = adapter
        }
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page++
                loadGames()
                loadInfoFlowAd(requireActivity())
            }
        })
    }

    override fun getLayoutId(): Int {
        return 2131427416
    }
}
