/*
 * Backs a ViewPager with one fragment per channel tab and takes each page title from the channel
 * at the same index. The two lists must line up, with the channel list no shorter than the
 * fragment list.
 */
package com.nornezo.quyue.ui.adapter.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.nornezo.quyue.network.rsp.ClassifyRsp

class ChannelPagerAdapter(
    fragmentList: List<Fragment>,
    channelList: List<ClassifyRsp.NewsTab>, fm: FragmentManager?
) :
    FragmentStatePagerAdapter(fm!!) {
    private val mFragments = fragmentList
    private val mChannels = channelList

    override fun getItem(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mChannels[position].block_name
    }

    /**
     * POSITION_NONE for every page makes notifyDataSetChanged drop and rebuild all pages, so a new
     * channel list is shown in full.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
