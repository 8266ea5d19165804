/*
 * Shows news channels as tabs in a ViewPager, building the selected and unselected channel lists
 * by merging a selection stored through TabSortKeeper with the channel list returned by the
 * classify request. initView first loads the stored selection, and the request callback then
 * merges it with the server list, writes both lists back and builds one NewsClassifyFragment page
 * per selected channel. The sort button opens a TabSortDialog over both lists; just before it
 * closes, both lists are read back from TabSortKeeper and the pager is rebuilt. The channel lists
 * and fragments are shared between the network callback and the dialog callback.
 */
package com.nornezo.quyue.ui.fragment.news

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.jzvd.Jzvd
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nornezo.quyue.R
import com.nornezo.quyue.base.BaseFragment
import com.nornezo.quyue.network.BaseCallBack
import com.nornezo.quyue.network.WebRetrofitService
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.ui.adapter.tab.ChannelPagerAdapter
import com.nornezo.quyue.ui.dialog.TabSortDialog
import com.nornezo.quyue.utils.JsonUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TabSortKeeper
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.XPopupCallback
import kotlinx.android.synthetic.main.fragment_news.*
import retrofit2.Call
import retrofit2.Response

class NewsFragment : BaseFragment() {
    /**
     * Assigned only where a pager is built, so reading it before the request succeeds or the
     * dialog closes throws.
     */
    lateinit var mAdapter: ChannelPagerAdapter
    /**
     * One NewsClassifyFragment is appended per selected channel, in the same order as
     * mSelectedChannels.
     */
    var fragments: MutableList<Fragment> = ArrayList()
    var titles = ArrayList<String>()

    var mSelectedChannels: MutableList<ClassifyRsp.NewsTab> = arrayListOf()
    var mUnSelectedChannels: MutableList<ClassifyRsp.NewsTab> = arrayListOf()
    /**
     * Ordered union of channels: the kept selection first, then the remaining server channels; the
     * unselected list is derived from it.
     */
    private var tabSortList: MutableList<ClassifyRsp.NewsTab> = arrayListOf()
    /**
     * Holds the stored selection until the response arrives, then is reused to hold the server
     * entries whose names appear in tabSortList.
     */
    private var localList: MutableList<ClassifyRsp.NewsTab> = arrayListOf()
    /**
     * Server channels, defaults first and then recommendations, each tagged with its item type.
     */
    private var netList: MutableList<ClassifyRsp.NewsTab> = arrayListOf()

    override fun setContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun initView() {
        // An empty stored string skips parsing, leaving both lists empty so the response falls
        // into the first-run branch.
        val selectedNewsTab = TabSortKeeper.getSelectChannel()
        if (!TextUtils.isEmpty(selectedNewsTab)) {
            val tabList: List<ClassifyRsp.NewsTab> =
                Gson().fromJson(selectedNewsTab, object : TypeToken<List<ClassifyRsp.NewsTab?>?>() {}.type)
            mSelectedChannels.addAll(tabList)
            localList.addAll(tabList)
        }
        // The callback runs after initView has returned, so all list merging and pager setup
        // happen there.
        WebRetrofitService.getInstance().classify("", "news", "1001", object : BaseCallBack<ClassifyRsp?>() {
            override fun onResponse(
                call: Call<ClassifyRsp?>,
                response: Response<ClassifyRsp?>,
            ) {
                super.onResponse(call, response)
                // Any status other than 200 leaves every list and the pager untouched.
                if (response.body()?.statusCode == 200) {
                    val listData = response.body()?.data
                    val defaultList = listData?.defaultList
                    val recommendList = listData?.recommendList
                    if (defaultList != null && defaultList.size > 0) {
                        for (newsTab in defaultList) {
                            newsTab.itemType = ClassifyRsp.NewsTab.TYPE_MY_CHANNEL
                        }
                        netList.addAll(defaultList)
                    }
                    if (recommendList != null && recommendList.size > 0) {
                        for (newsTab in recommendList) {
                            newsTab.itemType = ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL
                        }
                        netList.addAll(recommendList)
                    }
                    //如果在添加数据前,之前的数据集合中有数据
                    if (localList.size > 0) {
                        // Keeps the stored order but drops channels the server no longer offers,
                        // matching by block_name and keeping the stored object; stored [A, X, B]
                        // with server [B, A, C] gives selected [A, B].
                        mSelectedChannels.clear()
                        for (newsTab in localList) {
                            for (info in netList) {
                                if (newsTab.block_name == info.block_name) {
                                    tabSortList.add(newsTab)
                                    mSelectedChannels.add(newsTab)
                                    break
                                }
                            }
                        }
                    } else {
                        // With no stored selection, the server defaults become the selection; the
                        // two lists written here are overwritten at the end of the block.
                        if (defaultList != null) {
                            tabSortList.addAll(defaultList)
                        }
                        if (defaultList != null) {
                            mSelectedChannels.addAll(defaultList)
                        }
                        JsonUtils.toJson(defaultList)?.let { TabSortKeeper.setSelectChannel(it) }
                        JsonUtils.toJson(recommendList)?.let { TabSortKeeper.setUnSelectChannel(it) }
                    }
                    // Collects the server's own objects for the kept names, because subtract below
                    // compares by equality, not by block_name; in the example this gives [B, A].
                    localList.clear()
                    for (newsTab in netList) {
                        for (info in tabSortList) {
                            if (newsTab.block_name == info.block_name) {
                                localList.add(newsTab)
                                break
                            }
                        }
                    }
                    if (netList != null) {
                        // Appends server channels not already kept, so tabSortList becomes [A, B,
                        // C] in the example.
                        tabSortList.addAll(netList.subtract(localList))
                        // If nothing matched and there were no defaults, every server channel is
                        // selected.
                        if (mSelectedChannels.size <= 0) {
                            mSelectedChannels.addAll(tabSortList)
                        }
                        // Unselected is whatever in tabSortList is not selected, [C] in the
                        // example; both lists are then persisted.
                        mUnSelectedChannels.addAll(tabSortList.subtract(mSelectedChannels))
                        JsonUtils.toJson(mSelectedChannels)?.let { TabSortKeeper.setSelectChannel(it) }
                        JsonUtils.toJson(mUnSelectedChannels)?.let { TabSortKeeper.setUnSelectChannel(it) }
                    }
                    // With no selected channel, or once the view is gone, no adapter is attached
                    // and mAdapter stays uninitialised.
                    if (!mSelectedChannels.isEmpty() && view != null) {
                        var i = 0
                        val size = mSelectedChannels.size
                        while (i < size) {
                            titles.add(mSelectedChannels[i].block_name)
                            fragments.add(
                                NewsClassifyFragment.newInstance(
                                    mSelectedChannels[i].id
                                )
                            )
                            i++
                        }
                        // Setting the limit to the page count keeps every channel page alive
                        // instead of recreating it on swipe.
                        viewPager.offscreenPageLimit = mSelectedChannels.size
                        mAdapter =
                            ChannelPagerAdapter(fragments, mSelectedChannels, childFragmentManager)
                        viewPager?.adapter = mAdapter
                        // The tab strip takes its titles from the adapter, which receives
                        // mSelectedChannels.
                        tab.setupWithViewPager(viewPager)
                    }
                }
            }

            override fun onFailure(call: Call<ClassifyRsp?>, t: Throwable) {
                super.onFailure(call, t)
                // On failure only a toast is shown; the pager stays empty until the dialog closes
                // with stored data.
                MUtils.showToast("网络连接失败，请稍后重试～")
            }
        })
        // The dialog list is rebuilt on every click from the current lists, with a header entry
        // before each section.
        ivSort.setOnClickListener {
            val channelList: MutableList<ClassifyRsp.NewsTab> = arrayListOf()
            // Section header entries for the sort dialog
            val myTitle = ClassifyRsp.NewsTab("", "", "", "", "我的频道", 0, "", 0, 0, "", 0, 0, 0, "", "", 0, 0, ClassifyRsp.NewsTab.TYPE_MY)
            channelList.add(myTitle)
            channelList.addAll(mSelectedChannels)
            val recommendTitle = ClassifyRsp.NewsTab("", "", "", "", "频道推荐", 0, "", 0, 0, "", 0, 0, 0, "", "", 0, 0, ClassifyRsp.NewsTab.TYPE_OTHER)
            channelList.add(recommendTitle)
            // Unselected entries can still carry TYPE_MY_CHANNEL from the server defaults, so they
            // are re-tagged to show in the recommendation section.
            for (i in mUnSelectedChannels.indices) {
                mUnSelectedChannels[i].itemType = ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL
            }
            channelList.addAll(mUnSelectedChannels)
            // isDestroyOnDismiss makes each click create a fresh popup rather than reuse the
            // previous one.
            val builder = XPopup.Builder(activity)
                .autoOpenSoftInput(true)
                .isDestroyOnDismiss(true)
                .setPopupCallback(object : XPopupCallback {
                    override fun onCreated(popupView: BasePopupView) {}
                    override fun onShow(popupView: BasePopupView) {}
                    override fun onDismiss(popupView: BasePopupView) {}
                    override fun onBackPressed(popupView: BasePopupView): Boolean {
                        return false
                    }

                    override fun onKeyBoardStateChanged(popupView: BasePopupView, height: Int) {}
                    override fun onDrag(
                        popupView: BasePopupView,
                        value: Int,
                        percent: Float,
                        upOrLeft: Boolean,
                    ) {
                    }

                    override fun beforeShow(popupView: BasePopupView) {}
                    override fun beforeDismiss(popupView: BasePopupView) {
                        // Both lists are re-read from TabSortKeeper rather than from channelList,
                        // so the pager reflects whatever is persisted there. An empty stored
                        // string leaves that list unchanged.
                        val selectedNewsTab: String? = TabSortKeeper.getSelectChannel()
                        val unSelectedNewsTab: String? = TabSortKeeper.getUnSelectChannel()
                        if (!TextUtils.isEmpty(unSelectedNewsTab)) {
                            val tabList: List<ClassifyRsp.NewsTab> =
                                Gson().fromJson(unSelectedNewsTab, object :
                                    TypeToken<List<ClassifyRsp.NewsTab?>?>() {}.type)
                            mUnSelectedChannels.clear()
                            mUnSelectedChannels.addAll(tabList)
                        }
                        if (!TextUtils.isEmpty(selectedNewsTab)) {
                            val tabList: List<ClassifyRsp.NewsTab> =
                                Gson().fromJson(selectedNewsTab, object :
                                    TypeToken<List<ClassifyRsp.NewsTab?>?>() {}.type)
                            mSelectedChannels.clear()
                            // Old pages are cleared so the new adapter gets exactly one fragment
                            // per channel now stored as selected.
                            fragments.clear()
                            mSelectedChannels.addAll(tabList)
                            for (i in mSelectedChannels.indices) {
                                titles.add(mSelectedChannels[i].block_name)
                                fragments.add(NewsClassifyFragment.newInstance(mSelectedChannels[i].id))
                            }

                            // A new adapter replaces the old one, so mAdapter can be set here even
                            // if the network callback never built it.
                            mAdapter =
                                ChannelPagerAdapter(fragments,
                                    mSelectedChannels,
                                    childFragmentManager)
                            viewPager?.adapter = mAdapter
                            tab.setupWithViewPager(viewPager)
                        }
                    }
                })
            val tabSortDialog = context?.let { it1 ->
                TabSortDialog(it1, channelList as ArrayList<ClassifyRsp.NewsTab>)
            }
            builder.asCustom(tabSortDialog).show()
        }
    }

    /**
     * Becoming visible releases every Jzvd player, stopping video that may still be playing
     * elsewhere.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Jzvd.releaseAllVideos()
        }
    }

    companion object {
        /**
         * Simple class name, for use as a log or fragment tag.
         */
        val TAG: String = NewsFragment::class.java.simpleName
    }
}
