package com.nornezo.quyue.ui.adapter.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * The main screen's tab pages, one fragment each. The plain FragmentManager constructor keeps the
 * setUserVisibleHint calls that the tab fragments use to stop their videos when another tab is
 * shown.
 */
@Suppress("DEPRECATION")
class MainPagerAdapter(private val fragments: List<Fragment>, fm: FragmentManager) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }
}
