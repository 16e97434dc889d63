/*
 * Shows games from a loader in a non-scrolling list inside a refresh layout, paging through them.
 * On view setup it checks for a stored key and, if there is none, requests one and saves it before
 * the first load. Pull-to-refresh goes back to page 1 and reloads, and load-more moves to the next
 * page and reloads. Each load runs a TeaserPageLoader built with this fragment, and the internal
 * fields page, adapter and games are where that loader can reach the shared state.
 */
package com.lanretec.oksd.battery2

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvivik.weather.BrainsBean
import com.lanretec.oksd.xcsd.LazyFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.app.adapter.BrainsAdapter
import com.ys.clear.yjwjgl.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.account.request.AccountCallback
import app.account.request.AccountFetcher
import app.city.data.MmkvUtils
import app.util2.loadInter
import com.lanretec.oksd.zsdw.TeaserPageLoader

class GamesFragment : LazyFragment() {
    /**
     * Page to load next. It starts at 1, is reset to 1 on refresh and is raised by one before each
     * load-more, so two load-mores after a refresh ask for page 3.
     */
    internal var page = 1
    internal var adapter: BrainsAdapter? = null
    internal var games: MutableList<BrainsBean> = ArrayList()

    // Loads the current page of games in a main-thread coroutine
    internal fun loadGames() {
        CoroutineScope(Dispatchers.Main).launch(block = TeaserPageLoader(this))
    }

    // Fetches the key, stores it and then loads the games
    private fun requestAuthKey() {
        AccountFetcher.requestAccount("rjwjgl", false, "lxyswl", object : AccountCallback() {
            override fun applyAppKey(authCode: String?) {
                // A null code ends the flow: nothing is stored and no games are loaded.
                authCode?.let {
                    MmkvUtils.put("key_naozi", it)
                    loadGames()
                }
            }
        })
    }

    override fun initView() {
        val authCode = MmkvUtils.getString("key_naozi")
        // A missing or empty stored key counts as absent and triggers a new request. Otherwise the
        // saved key is reused.
        if (authCode.isNullOrEmpty()) {
            requestAuthKey()
        } else loadGames()
    }

    override fun initData() {
        run {
            val layoutManager =
                object : LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false) {
                    // The list never scrolls by itself, so new rows only arrive through the
                    // refresh layout's load-more.
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
            val mRecyclerView = requireView().findViewById<RecyclerView>(R.id.rcv_games)
            mRecyclerView.layoutManager = layoutManager
            adapter = BrainsAdapter()
            mRecyclerView.adapter = adapter
        }
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page is raised before loading, so the load fetches the next page rather than
                // the one already shown.
                page++
                loadGames()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadGames()
                requireActivity().loadInter()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_games
    }
}
