/*
 * Hands a fixed, prebuilt list of fragments to a ViewPager2: the page count is the list size, and
 * each position returns the fragment stored at that index, hosted by the given fragment manager
 * and lifecycle.
 */
package com.nornezo.quyue.ui.adapter.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class BottomFragmentPagerAdapter(
    fm: FragmentManager, private val fragments: List<Fragment>, private val titles: List<CharSequence>? = null,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

}
