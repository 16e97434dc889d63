/*
 * Supplies a ViewPager2 with pages from a fixed list of fragments, where each page position maps
 * to the same index in the list and the page count equals the list size.
 */
package com.weather.app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import java.util.ArrayList

class CityFragmentAdapter(
    ac: FragmentActivity,
    fm: FragmentManager,
    fragmentList: List<Fragment>
) : FragmentStateAdapter(ac) {

    var fragments: List<Fragment> = ArrayList<Fragment>()

    init {
        fragments = fragmentList
    }

    override fun createFragment(position: Int): Fragment {
        // Position must be below getItemCount.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }

}
