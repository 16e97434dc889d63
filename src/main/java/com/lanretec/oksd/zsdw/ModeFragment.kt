/*
 * Builds a four-page swipe screen: a ContentViewPager filled by ModeAdapter, a TabLayout bound to
 * that pager, and four separate TextViews (tv_one to tv_four) restyled to mark the selected tab.
 * All wiring happens in initData, where each view is found once through requireView() and kept in
 * viewCache11, which onDestroyView clears. ModeAdapter pairs each title in the list built by
 * initData with a page fragment by index. The tab labels come from those same titles, which is why
 * the selection listener tells tabs apart by their text.
 */
package com.lanretec.oksd.zsdw

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.torvidex.xcvf.DiaryCalendarFragment
import com.google.android.material.tabs.TabLayout
import com.lanretec.oksd.qwal.WeatherFragment2
import com.lanretec.oksd.xcsd.LazyFragment
import com.vbgf.bbvc.ContentViewPager
import com.ys.clear.yjwjgl.R
import app.util2.loadGGNative
import com.lanretec.oksd.battery2.GamesFragment

class ModeFragment : LazyFragment() {
    /**
     * Maps a view id to its view so each findViewById runs once per view hierarchy: getOrPut
     * returns the stored view or, on a miss, finds and stores it. Every lookup casts the result,
     * so an id absent from the layout or of another type throws at the cast.
     */
    private var viewCache11 = HashMap<Int, View>()
    /**
     * Creates a fresh page fragment whenever the pager needs one and saves the state of pages it
     * destroys. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page RESUMED; other
     * live pages stay STARTED, so page code in onResume runs only when that page is shown.
     */
    inner class ModeAdapter(fm: FragmentManager,
                      val data: ArrayList<String>
    ) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        // Page count follows the title list, not getItem: adding a fifth title makes a fifth page,
        // which getItem fills with another DiaryCalendarFragment.
        override fun getCount() = data.size
        override fun getItem(position: Int): Fragment {
            // Position picks the page type: 0 is ToolsFragment, 1 is GamesFragment, 2 is
            // WeatherFragment2, and 3 or any higher position is DiaryCalendarFragment. Each call
            // builds a new instance.
            return if (position == 0) ToolsFragment() else if (position == 1) GamesFragment() else if (position == 2) WeatherFragment2() else DiaryCalendarFragment()
        }
        // setupWithViewPager reads tab labels from here, so data[i] is both the label of page i
        // and the text onTabSelected compares against.
        override fun getPageTitle(position: Int):CharSequence  {
            return data[position]
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_mode
    }

    /**
     * Drops every cached view so the next lookup searches the current view instead of one that has
     * been destroyed.
     */
    override fun clearViewCache() {
        viewCache11.clear()
    }

    override fun initView() {

    }

    /**
     * Order matters: the adapter is set before setupWithViewPager so the tabs are built from its
     * titles. The selection listener is added after, so the initial selection made while binding
     * does not run it, and tv_one to tv_four keep the look given in the layout until the user
     * changes tab.
     */
    override fun initData() {

        (viewCache11.getOrPut(R.id.rl_treasure_box_top) { requireView().findViewById(R.id.rl_treasure_box_top) } as RelativeLayout)?.let {
            // The cast gives a non-null RelativeLayout, so the let body runs whenever the cast
            // succeeds, handing that container to the activity's loadGGNative extension.
            // requireActivity() throws if the fragment is not attached.
            requireActivity().loadGGNative(it)
        }
        // Title order must match the positions in ModeAdapter.getItem: entry 0 labels
        // ToolsFragment, 1 GamesFragment, 2 WeatherFragment2, 3 DiaryCalendarFragment. Reordering
        // these without changing getItem puts labels on the wrong pages and breaks the text checks
        // in onTabSelected.
        val tabList = arrayListOf<String>()
        tabList.add("工具")
        tabList.add("知识")
        tabList.add("天气")
        // Four titles make four pages. With offscreenPageLimit 3 set below, the range around any
        // page covers all the others (page 0 keeps 1 to 3, page 3 keeps 0 to 2), so pages, once
        // created, stay alive while swiping.
        tabList.add("日记")

        (viewCache11.getOrPut(R.id.vp_content) { requireView().findViewById(R.id.vp_content) } as ContentViewPager).also {
            // Pages go into childFragmentManager, so they are owned and restored with this
            // fragment. The same cached pager then gets its offscreen limit and is bound to the
            // TabLayout. The TabLayout uses MODE_FIXED, so all four tabs share the bar's width
            // instead of scrolling.
            it.adapter = ModeAdapter(childFragmentManager, tabList)
        }

        (viewCache11.getOrPut(R.id.vp_content) { requireView().findViewById(R.id.vp_content) } as ContentViewPager).offscreenPageLimit = 3
        (viewCache11.getOrPut(R.id.tab_mode) { requireView().findViewById(R.id.tab_mode) } as TabLayout).tabMode = TabLayout.MODE_FIXED

        (viewCache11.getOrPut(R.id.tab_mode) { requireView().findViewById(R.id.tab_mode) } as TabLayout)?.setupWithViewPager(viewCache11.getOrPut(R.id.vp_content) { requireView().findViewById(R.id.vp_content) } as ContentViewPager)
        (viewCache11.getOrPut(R.id.tab_mode) { requireView().findViewById(R.id.tab_mode) } as TabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The strings compared here must equal the tabList titles exactly, since tab text is
            // copied from getPageTitle. Each branch sets all four labels: the chosen one gets 18
            // dp bold in city_swipe_text, the rest 14 dp normal in mode_tab_normal.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Example: selecting the third title reaches the third branch, making tv_three 18
                // dp bold and tv_one, tv_two and tv_four 14 dp normal. A null tab or text matching
                // no title falls to the last branch, which styles the same as the first. Sizes use
                // COMPLEX_UNIT_DIP, so they ignore the system font scale.
                if (tab?.text== "工具"){
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTypeface(null,
                        Typeface.BOLD)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextColor(resources.getColor(R.color.city_swipe_text))
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                }else if (tab?.text== "知识"){
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTypeface(null,
                        Typeface.BOLD)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextColor(resources.getColor(R.color.city_swipe_text))
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                }else if (tab?.text== "天气"){
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTypeface(null,
                        Typeface.BOLD)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextColor(resources.getColor(R.color.city_swipe_text))
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                } else if (tab?.text== "日记"){
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTypeface(null,
                        Typeface.BOLD)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextColor(resources.getColor(R.color.city_swipe_text))
                } else{
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,18f)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTypeface(null,
                        Typeface.BOLD)
                    (viewCache11.getOrPut(R.id.tv_one) { requireView().findViewById(R.id.tv_one) } as TextView).setTextColor(resources.getColor(R.color.city_swipe_text))
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_two) { requireView().findViewById(R.id.tv_two) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_three) { requireView().findViewById(R.id.tv_three) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTypeface(null,
                        Typeface.NORMAL)
                    (viewCache11.getOrPut(R.id.tv_four) { requireView().findViewById(R.id.tv_four) } as TextView).setTextColor(resources.getColor(R.color.mode_tab_normal))
                }
            }

            // Nothing to reset on unselect: the next onTabSelected restyles all four labels,
            // including the one that was highlighted.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reselecting keeps the same tab selected, so the labels already styled for it are
            // left as they are.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Cached views belong to the view being destroyed; clearing after super leaves the cache
     * empty, so lookups against a later view search it afresh.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
