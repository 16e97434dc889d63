/*
 * Builds a new SearchResultAdapter on the item_search_list layout per call.
 */
package com.weather.app.ui.adapter

import com.ys.clear.yjwjgl.R

object VqFactory : () -> SearchResultAdapter {
    override fun invoke(): SearchResultAdapter = SearchResultAdapter(R.layout.item_search_list)
}
