/*
 * Shows a bottom popup for sorting news channels in a four-column grid of my channels and other
 * channels, with full-width rows for any other view type. The dialog does not copy the list it is
 * given; it edits it in place, so the caller's list shows every move. In edit mode a tap moves a
 * tab between the two sections, and dragging is handled by ItemDragHelperCallBack on the same
 * adapter. When the adapter reports a successful edit, the list is split by item type and each
 * part is saved as JSON through TabSortKeeper.
 */
package com.nornezo.quyue.ui.dialog

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.ui.adapter.news.ChannelAdapter
import com.nornezo.quyue.utils.JsonUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.utils.TabSortKeeper
import com.nornezo.quyue.widget.listener.ItemClickListener
import com.nornezo.quyue.widget.listener.ItemDragHelperCallBack
import com.nornezo.quyue.widget.listener.ManageItem
import com.nornezo.quyue.widget.listener.OnItemClickListener
import com.nornezo.quyue.widget.listener.OnSuccessEditListener
import com.lxj.xpopup.core.BottomPopupView

class TabSortDialog(context: Context, private val datas: ArrayList<ClassifyRsp.NewsTab>) :
    BottomPopupView(context), ManageItem, OnItemClickListener {
    override fun getImplLayoutId(): Int {
        return R.layout.activity_tab_sort
    }

    private lateinit var mAdapter: ChannelAdapter
    /**
     * The empty list set here is replaced in onCreate. Before that, the move methods would act on
     * it.
     */
    private var tabSortList = ArrayList<ClassifyRsp.NewsTab>()
    private lateinit var mHelper: ItemTouchHelper

    override fun onCreate() {
        super.onCreate()
        // This copies the reference, not the contents, so removals and insertions below change the
        // caller's datas.
        tabSortList = datas
        mAdapter = ChannelAdapter(tabSortList)
        val gridLayoutManager = GridLayoutManager(
            context,
            4
        )
        findViewById<RecyclerView>(R.id.rv).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv).adapter = mAdapter
        // A channel takes one of the four columns. Any other view type, such as a section row,
        // spans the whole row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val viewType = mAdapter.getItemViewType(position)
                return if (viewType == ClassifyRsp.NewsTab.TYPE_MY_CHANNEL ||
                    viewType == ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL
                ) {
                    1
                } else {
                    4
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv).addOnItemTouchListener(
            ItemClickListener(
                context,
                this
            )
        )
        // Drag reordering runs through the same adapter and list that the click handlers change.
        val callback: ItemTouchHelper.Callback = ItemDragHelperCallBack(mAdapter)
        mHelper = ItemTouchHelper(callback)
        mHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv))
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })
        mAdapter.setOnSuccessEditListener(object : OnSuccessEditListener {
            override fun onSuccessEdit() {
                val firstMyData: MutableList<ClassifyRsp.NewsTab> = ArrayList<ClassifyRsp.NewsTab>()
                val firstOtherData: MutableList<ClassifyRsp.NewsTab> =
                    ArrayList<ClassifyRsp.NewsTab>()
                // Items of any type other than the two channel types, such as section rows, are
                // left out of both saved lists.
                for (tab in tabSortList) {
                    if (tab.itemType == ClassifyRsp.NewsTab.TYPE_MY_CHANNEL) {
                        firstMyData.add(tab)
                    } else if (tab.itemType == ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL) {
                        firstOtherData.add(tab)
                    }
                }

                // Nothing is saved when my channels would be empty; a toast is shown instead. When
                // saving, a null JSON result skips only that one part.
                if (firstMyData.size > 0) {
                    val myChannelJson = JsonUtils.toJson(firstMyData)
                    myChannelJson?.let { it1 -> TabSortKeeper.setSelectChannel(it1) }
                    val otherChannelJson = JsonUtils.toJson(firstOtherData)
                    otherChannelJson?.let { it1 -> TabSortKeeper.setUnSelectChannel(it1) }
                } else {
                    MUtils.showToast("保存失败，我的频道需添加至少一个频道～")
                }
            }
        })
    }

    /**
     * 从我的频道删除到其他频道
     *
     * @param myChannelPosition
     */
    override fun deleteMyChannel(myChannelPosition: Int) {
        // The moved tab is placed at the head of the other-channels section. With no other channel
        // in the list, firstOtherItemPos starts at size, so the tab goes to the end.
        val allChannelBean: ClassifyRsp.NewsTab = tabSortList[myChannelPosition]
        var firstOtherItemPos: Int = tabSortList.size //首个推荐频道下标
        for (i in tabSortList.indices) {
            if (tabSortList[i].itemType == ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL) {
                firstOtherItemPos = i
                break
            }
        }
        //更新adapter
        tabSortList.removeAt(myChannelPosition)
        mAdapter.notifyItemRemoved(myChannelPosition)
        allChannelBean.itemType = ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL
        // The tag follows the adapter's shared edit flag at the moment of the move.
        if (ChannelAdapter.edit) {
            allChannelBean.tag = 1
        } else {
            allChannelBean.tag = 0
        }
        // The clicked tab sits before the first other channel, so removing it shifts that channel
        // left by one. Example: [h, A, B, h2, X] with X at 4, delete A: after removal X is at 3,
        // and inserting at 3 gives [h, B, h2, A, X].
        tabSortList.add(firstOtherItemPos - 1, allChannelBean)
        mAdapter.notifyItemInserted(firstOtherItemPos - 1)
    }

    /**
     * 从首页其他频道添加到我的频道
     *
     * @param allChannelPosition
     */
    override fun addToMyChannel(allChannelPosition: Int) {
        // This searches for the first TYPE_OTHER item, not TYPE_OTHER_CHANNEL, and the tab is
        // inserted just before it, at the end of my section. When no such item exists, the tab
        // goes back to its own index with only its type changed.
        val allChannelBean: ClassifyRsp.NewsTab = tabSortList[allChannelPosition]
        var firstOtherPosition = allChannelPosition
        for (index in tabSortList.indices) {
            if (tabSortList[index].itemType == ClassifyRsp.NewsTab.TYPE_OTHER) {
                firstOtherPosition = index
                break
            }
        }
        tabSortList.removeAt(allChannelPosition)
        mAdapter.notifyItemRemoved(allChannelPosition)
        allChannelBean.itemType = ClassifyRsp.NewsTab.TYPE_MY_CHANNEL
        if (ChannelAdapter.edit) {
            allChannelBean.tag = 1
        } else {
            allChannelBean.tag = 0
        }
        // When the TYPE_OTHER item comes before the clicked tab, the removal does not shift its
        // index. Example: it sits at 2 and the tab at 3; after removal, inserting at 2 puts the
        // tab before it.
        tabSortList.add(firstOtherPosition, allChannelBean)
        mAdapter.notifyItemInserted(firstOtherPosition)
    }

    /**
     * item点击非空监听
     *
     * @param v
     * @param position
     */
    override fun onItemClick(v: View?, position: Int) {
        // Taps outside edit mode, and taps on non-channel rows, do nothing.
        when (tabSortList[position].itemType) {
            ClassifyRsp.NewsTab.TYPE_MY_CHANNEL -> {
                //点击我的列表条目响应事件
                if (ChannelAdapter.edit) {
                    //如果是编辑状态
                    deleteMyChannel(position)
                }
            }
            ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL -> {
                //点击其他频道条目响应事件
                if (ChannelAdapter.edit) {
                    //如果是编辑状态
                    addToMyChannel(position)
                }
            }
        }

    }
}
