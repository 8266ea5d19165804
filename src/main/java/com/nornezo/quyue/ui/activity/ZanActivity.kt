/*
 * Shows four Zan fragments in a ViewPager2 with tabs. initView builds one fragment per page from
 * the "userId" extra and pairs them with titles from a string array; TabLayoutMediator names each
 * tab from the title at its position. Jzvd playback is released whenever the activity pauses. The
 * back key is offered to Jzvd first, and the activity finishes only if Jzvd does not take it.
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
import com.nornezo.quyue.ui.fragment.mine.zan.ZanActFragment
import com.nornezo.quyue.ui.fragment.mine.zan.ZanDiscoveryFragment
import com.nornezo.quyue.ui.fragment.mine.zan.ZanVideoFragment
import com.nornezo.quyue.ui.fragment.mine.zan.ZanWenWenFragment
import com.gyf.immersionbar.ImmersionBar
import kotlinx.android.synthetic.main.activity_mine_collect.*

class ZanActivity : BaseActivity() {
    private val fragments: MutableList<Fragment> = ArrayList()
    private var titles = ArrayList<String>()
    // Null when the extra is absent, and passed unchanged to every fragment factory.
    private var userId: String? = null
    override fun getLayoutId() = R.layout.activity_mine_collect

    override fun setToolbar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.color_F7F8F9) //状态栏颜色，不写默认透明色
            .fullScreen(true)
            .statusBarDarkFont(true) //状态栏字体是深色，不写默认为亮色
            .init()
        setBarLeftTitle("我的点赞")
    }


    override fun initView() {
        userId = intent.getStringExtra("userId")
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        fragments.add(ZanWenWenFragment.newInstance(userId))
        fragments.add(ZanDiscoveryFragment.newInstance(userId))
        fragments.add(ZanActFragment.newInstance(userId))
        fragments.add(ZanVideoFragment.newInstance(userId))

        // Titles are read by tab position, so entry i names fragment i. The array needs at least
        // as many entries as there are fragments.
        titles = resources.getStringArray(R.array.mine_collect_list).toList() as ArrayList<String>
        viewPager?.adapter =
            BottomFragmentPagerAdapter(supportFragmentManager, fragments, titles, lifecycle)

        TabLayoutMediator(tab, viewPager) { tab, position -> tab.text = titles[position] }.attach()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    // Back ends here in every case: Jzvd either consumes it or the activity finishes. Every other
    // key goes to the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                return true
            }
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
