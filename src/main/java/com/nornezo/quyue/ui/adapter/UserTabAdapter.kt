/*
 * Supplies fixed pages to a FragmentPagerAdapter. The page count comes from titles, and each
 * position returns the title and the fragment at the same index.
 */
package com.nornezo.quyue.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class UserTabAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    fragments: List<Fragment>
) :
    FragmentPagerAdapter(fm) {
    private val fragments: List<Fragment> = fragments
    /**
     * fragments needs at least titles.size entries, or getItem throws IndexOutOfBoundsException.
     */
    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }


}
