/*
 * Hosts the app's main tab screen. At startup it fetches an entrance list from the server and
 * builds one tab and one fragment for each recognized page code. It then links the tab layout and
 * the ViewPager so that each one follows the other. Selecting the "mine" tab requires a login:
 * without one, a login screen opens, and the earlier tab is restored when it returns. It also
 * loads a share domain into ShareUrlUtils at start and again on a matching EventBus event, and it
 * shows a privacy dialog from onResume when the stored flag is 0.
 */
package com.nornezo.quyue

import android.content.Intent
import android.view.KeyEvent
import android.view.View

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import base.BaseActivity

import cn.jzvd.Jzvd

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.bean.MessageEvent
import com.nornezo.quyue.network.bean.TabEntity
import com.nornezo.quyue.network.rsp.EntranceRsp
import com.nornezo.quyue.network.rsp.KeyValueRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.ui.activity.SearchActivity
import com.nornezo.quyue.ui.adapter.tab.MainPagerAdapter
import com.nornezo.quyue.ui.dialog.PrivacyPolicyDialog
import com.nornezo.quyue.ui.fragment.ActFragment
import com.nornezo.quyue.ui.fragment.DiscoveryFragment
import com.nornezo.quyue.ui.fragment.WenWenFragment
import com.nornezo.quyue.ui.fragment.mine.MineFragment
import com.nornezo.quyue.ui.fragment.news.NewsFragment
import com.nornezo.quyue.ui.fragment.video.VideoFragment
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.PrivacyPolicyKeeper
import com.nornezo.quyue.utils.ShareUrlUtils
import com.gyf.immersionbar.ImmersionBar
import com.lxj.xpopup.XPopup

import kotlinx.android.synthetic.main.activity_main.*

import kotlin.system.exitProcess

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import retrofit2.Call
import retrofit2.Response

class MainActivity : BaseActivity() {
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first press always falls outside the 2000 ms window.
     */
    private var firstTime =0L
    /**
     * Last tab actually shown, changed only in onTabSelect. onActivityResult uses it to return to
     * that tab after the login screen closes.
     */
    private var index = 0
    /**
     * Limits the privacy dialog to one showing per activity instance, because onResume runs many
     * times.
     */
    private var isFirst =false


    /**
     * Kept parallel to mTabEntities: each accepted entrance item adds one entry to both lists in
     * the same block, so a tab position is also its page index.
     */
    private val fragments = mutableListOf<Fragment>()
    private lateinit var mAdapter: MainPagerAdapter

    /**
     * Stays -1 when the server list has no "mine" entry, which turns off the login check in
     * onTabSelect.
     */
    private var mineIndex = -1
    private val mTitles = arrayOf(
        "首页",
        "发现",
        "活动",
        "视频",
        "我的"
    )
    private val mIconUnselectIds = intArrayOf(
        R.mipmap.tab_icon_news_n,
        R.mipmap.tab_icon_discovery_n,
        R.mipmap.tab_icon_act_n,
        R.mipmap.tab_icon_video_n,
        R.mipmap.tab_icon_mine_n
    )
    private val mIconSelectIds = intArrayOf(
        R.mipmap.tab_icon_news_s,
        R.mipmap.tab_icon_discovery_s,
        R.mipmap.tab_icon_act_s,
        R.mipmap.tab_icon_video_s,
        R.mipmap.tab_icon_mine_s
    )
    private val mTabEntities = ArrayList<CustomTabEntity>()

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun setToolbar() {
        ImmersionBar.with(this).
        statusBarColor(R.color.color_F5222D).
        fullScreen(true).
        statusBarDarkFont(false).
        init()
    }

    override fun initView() {
        loadTab()

        loadShareUrl()

        llSearch.setOnClickListener {
            startActivity(Intent(this,SearchActivity::class.java))
        }
    }

    private fun loadTab() {
        // Tabs are built only when the body is non-null, statusCode is 200 and data is non-null.
        // Any other response shows a toast and leaves the screen with no tabs.
        WebRetrofitService.getInstance().getEntrance("", object : BaseCallBack<EntranceRsp>() {
            override fun onResponse(call: Call<EntranceRsp>, response: Response<EntranceRsp>) {
                super.onResponse(call, response)
                val rsp = response.body()
                if (rsp != null&&rsp.statusCode==200&&rsp.data!=null) {
                    setTabLayout(rsp.data!!.toMutableList())
                } else {
                    MUtils.showToast("服务器连接失败，请稍后重试～")
                }
            }
        })
    }

    /**
     * Tabs follow the server's order. Unknown page codes and items with a null title are skipped.
     * For example, [news, foo, mine] gives two tabs, with "mine" at position 1. The "question"
     * code reuses the news icons.
     */
    private fun setTabLayout(data: MutableList<EntranceRsp.Data>) {
        data.forEachIndexed { index, data ->
            if (data.pageCode.equals("news")) {
                data.title?.let {
                    mTabEntities.add(TabEntity(it,R.mipmap.tab_icon_news_s,R.mipmap.tab_icon_news_n))
                    fragments.add(NewsFragment())
                }
            } else if (data.pageCode.equals("find")) {
                data.title?.let {
                    mTabEntities.add(TabEntity(it,R.mipmap.tab_icon_discovery_s,R.mipmap.tab_icon_discovery_n))
                    fragments.add(DiscoveryFragment())
                }
            } else if (data.pageCode.equals("activity")) {
                data.title?.let {
                    mTabEntities.add(TabEntity(it,R.mipmap.tab_icon_act_s,R.mipmap.tab_icon_act_n))
                    fragments.add(ActFragment())
                }
            } else if (data.pageCode.equals("video")) {
                data.title?.let {
                    mTabEntities.add(TabEntity(it,R.mipmap.tab_icon_video_s,R.mipmap.tab_icon_video_n))
                    fragments.add(VideoFragment())
                }
            } else if (data.pageCode.equals("question")) {
                data.title?.let {
                    mTabEntities.add(TabEntity(it,R.mipmap.tab_icon_news_s,R.mipmap.tab_icon_news_n))
                    fragments.add(WenWenFragment())
                }
            } else if (data.pageCode.equals("mine")) {
                data.title?.let {
                    mTabEntities.add(TabEntity(it,R.mipmap.tab_icon_mine_s,R.mipmap.tab_icon_mine_n))
                    fragments.add(MineFragment())
                }
            }
        }

        // The first tab with the "mine" icon is the one that requires login
        for ((index, customTabEntity) in mTabEntities.withIndex()) {
            // Matching on the selected icon works because only "mine" entries use tab_icon_mine_s.
            // In the [news, mine] example the loop sets mineIndex to 1.
            if(customTabEntity.tabSelectedIcon==R.mipmap.tab_icon_mine_s){
                mineIndex =index
                break
            }
        }

        // With an empty tab list the pager and listeners are never set up.
        if(mTabEntities.size>0){
            cTabLayout.setTabData(mTabEntities)
            // Keeping every page offscreen means the fragments stay alive while the user switches
            // tabs.
            viewPager.offscreenPageLimit=fragments.size
            viewPager.setCanScroll(false)
            setUpViewPager(viewPager)

            cTabLayout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    // When the user is not logged in, the pager stays on its page and index is
                    // left unchanged, so onActivityResult can restore the earlier tab.
                    if (mineIndex!=-1&&position==mineIndex) {
                        if(AcKeeper.isLogin()){
                            // The top bar holding llSearch is hidden on the "mine" page and shown
                            // again on every other tab.
                            llTop.visibility = View.GONE
                            viewPager.currentItem = position
                            index = mineIndex
                        }else{
                            startActivityForResult(Intent(this@MainActivity, LoginPhoneActivity::class.java),
                                10001)
                        }
                    }else{
                        llTop.visibility = View.VISIBLE
                        viewPager.currentItem = position
                        index = position
                    }
                }

                override fun onTabReselect(position: Int) {

                }
            })

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageSelected(position: Int) {
                    // Keeps the tab highlight matched to the page when the pager changes page on
                    // its own, for example from the assignment below.
                    cTabLayout.currentTab = position
                }
            })
            // Opens the first tab. index is already 0, which matches this.
            viewPager.currentItem = 0
        }
    }

    private fun setUpViewPager(viewPager: ViewPager?) {
        mAdapter= MainPagerAdapter(fragments, supportFragmentManager)
        viewPager?.adapter = mAdapter
    }

    /**
     * The back key is first offered to Jzvd.backPress(), and a true result consumes it. Otherwise,
     * presses 2000 ms or less apart end the process. For example, a press at t=10000 shows the
     * toast and stores 10000. A press at 11500 (1500 ms later) exits, but one at 12500 would show
     * the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val secondTime = System.currentTimeMillis()
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Jzvd.backPress()) {
                return true
            }
            if (secondTime - firstTime < 2000) {
                exitProcess(0)
            } else {
                showToast("再按一次返回键退出")
                firstTime = System.currentTimeMillis()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result code. Even after a successful login the tab and pager go back to
        // index, not to the "mine" tab.
        if (requestCode == 10001) {
            cTabLayout.setCurrentTab(index)
            viewPager.currentItem = index
        }
    }

    /**
     * Sticky delivery means a matching event posted before registration in onStart is still
     * received. Only events with change flag 1 and index 10005 reload the share URL.
     */
    @Subscribe(sticky = true)
    fun handleEvent(event: MessageEvent) {
        if(event.isChange() == 1){
            if(event.getIndex()==10005){
                loadShareUrl()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Checking first avoids registering twice when onStart runs again. EventBus throws if the
        // same subscriber is registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onResume() {
        super.onResume()

        // A null flag never shows the dialog. Only the value 0 does, and only once per instance,
        // because isFirst is set right after.
        val open =
            PrivacyPolicyKeeper.getOpen()
        if (open != null) {
            if(open==0 && !isFirst){
                // Back presses and outside touches cannot dismiss the dialog, so the user must act
                // inside PrivacyPolicyDialog.
                XPopup.Builder(this)
                    .autoOpenSoftInput(true) // 如果有输入的弹窗，自动弹出键盘
                    .isDestroyOnDismiss(true) // 对于只使用一次的弹窗，推荐设置这个
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .borderRadius(20f)
                    .asCustom(PrivacyPolicyDialog(this))
                    .show()
                isFirst = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering in onDestroy pairs with the registration in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * On a status 200 response, shareUrl is overwritten with data's keyValue, which is null if
     * data is null. A failed or non-200 response leaves the earlier value in place.
     */
    private fun loadShareUrl() {
        WebRetrofitService.getInstance().getKeyValue("","app_wx_domain","1001",object :BaseCallBack<KeyValueRsp>() {
            override fun onResponse(call: Call<KeyValueRsp>, response: Response<KeyValueRsp>) {
                super.onResponse(call, response)
                val rsp = response.body()
                if (rsp!=null&&rsp.statusCode==200){
                    ShareUrlUtils.shareUrl = rsp.data?.keyValue
                }
            }
        })
    }

}
