/*
 * Fetches one page of items for the fragment and shows them in its list. It builds request
 * parameters from a stored key and the fragment's current page, calls the service, and then stops
 * the refresh or load-more indicator. On an "ok" reply it turns load-more on or off from the page
 * size, then either replaces or extends the fragment's list and hands it to the adapter. The
 * caller must set fragment.page before invoking.
 */
package com.lanretec.oksd.zsdw

import app.api.base.MusicItem
import app.city.data.MmkvUtils
import com.lanretec.oksd.battery2.GamesFragment
import com.lanretec.oksd.battery2.TeaserAnswerClick
import app.city.data.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ys.clear.yjwjgl.R
import kotlinx.coroutines.CoroutineScope
import java.net.UnknownHostException
import java.util.HashMap
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException

// Loads one page of items for the fragment and updates its refresh layout and adapter.
class TeaserPageLoader(internal val fragment: GamesFragment) : suspend (CoroutineScope) -> Unit {

    /**
     * Page 1 means a fresh refresh and any higher page means load-more, and every branch below
     * depends on this.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val params = HashMap<String, Any>()
            params["appkey"] = MmkvUtils.getString("key_naozi")
            params["pagenum"] = fragment.page
            // The page size of 5 must match the short-page check below, or load-more will switch
            // off at the wrong time.
            params["pagesize"] = 5
            val servicePred = MusicItem(4).callback()
            val result = servicePred.search(params)
            // The indicator is stopped before the reply is checked, so it stops even when the
            // reply is not "ok".
            if (fragment.page == 1) {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
            // Any other msg leaves the list unchanged and shows no message.
            if (result.msg == "ok") {
                // A short page means there is nothing more to load.
                if (result.result.list!!.size < 5) {
                    fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                } else {
                    fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                }
                // Example: page 1 returning 5 items replaces the list with those 5 and keeps
                // load-more on, then page 2 returning 3 brings the list to 8 and turns load-more
                // off.
                if (fragment.page == 1) {
                    fragment.games = result.result.list!!.toMutableList()
                    fragment.adapter?.setNewInstance(fragment.games)
                } else {
                    // If games is still null here, the safe call skips the append.
                    fragment.games?.addAll(result.result.list!!)
                    fragment.adapter?.setList(fragment.games)
                }
                // The listener is attached again after each successful load and is given this
                // loader.
                fragment.adapter?.setOnItemChildClickListener(TeaserAnswerClick(this))
            }
        } catch (e: Exception) {
            // A failed request still stops the matching indicator.
            if (fragment.page == 1) {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh()
            } else {
                fragment.view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore()
            }
            // Only these three network exception types show a message, and other exceptions are
            // dropped without one.
            if (e is UnknownHostException ||
                e is TimeoutException ||
                e is SSLHandshakeException
            ) {
                ToastUtils.showShort("请检查网络是否连接!")
            }
        }
    }
}
