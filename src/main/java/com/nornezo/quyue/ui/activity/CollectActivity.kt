/*
 * Shows a user's saved items in four tabbed pages. Each page is a fragment built with the user id
 * from the launching intent and placed in a horizontal ViewPager2 through a pager adapter. A
 * TabLayoutMediator labels each tab from a string array resource, so the fragment list and the
 * title list must line up by index. Video playback through Jzvd is released on pause, and the back
 * key is offered to Jzvd before the activity finishes.
 */
package com.nornezo.quyue.ui.activity

import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import cn.jzvd.Jzvd
import com.google.android.material.tabs.TabLayoutMediator
import com.nornezo.quyue.R
import com.nornezo.quyue.ui.adapter.tab.BottomFragmentPagerAdapter
import com.nornezo.quyue.ui.fragment.mine.collect.CollectActFragment
import com.nornezo.quyue.ui.fragment.mine.collect.CollectDiscoveryFragment
import com.nornezo.quyue.ui.fragment.mine.collect.CollectVideoFragment
import com.nornezo.quyue.ui.fragment.mine.collect.CollectWenWenFragment
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_mine_collect.*

class CollectActivity : BaseActivity() {
    private var userId: String? = null
    // The order of the adds in initView sets the tab order: fragments[n] is shown under titles[n].
    private var fragments: MutableList<Fragment> = ArrayList()
    private var titles = ArrayList<String>()

    override fun getLayoutId() = R.layout.activity_mine_collect

    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9)
            .fullScreen(true)
            .statusBarDarkFont(true)
            .init()
        setBarLeftTitle("我的收藏")
    }

    override fun initView() {
        userId = intent.getStringExtra("userId")
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        fragments.add(CollectWenWenFragment.newInstance(userId))
        fragments.add(CollectDiscoveryFragment.newInstance(userId))
        fragments.add(CollectActFragment.newInstance(userId))
        fragments.add(CollectVideoFragment.newInstance(userId))

        // The array must hold at least four entries, one per fragment added above, because the tab
        // callback reads titles[position] for positions 0 to 3.
        titles = resources.getStringArray(R.array.mine_collect_list).toList() as ArrayList<String>

        viewPager?.adapter =
            BottomFragmentPagerAdapter(supportFragmentManager, fragments, titles, lifecycle)

        TabLayoutMediator(tab, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            tab.text = titles[position]
        }).attach()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When the player handles the key itself, the press is consumed and the activity stays
            // open.
            if (Jzvd.backPress()) {
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
