package com.nornezo.quyue.widget.listener

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.ui.adapter.news.ChannelAdapter

/**
 * In edit mode a channel of "我的频道" is dragged (long press) to reorder it among the other channels
 * of that section; headers and recommended channels do not move.
 */
class ItemDragHelperCallBack(private val adapter: ChannelAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder
    ): Int {
        val dragFlags =
            if (ChannelAdapter.edit && viewHolder.itemViewType == ClassifyRsp.NewsTab.TYPE_MY_CHANNEL) {
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            } else {
                0
            }
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        // Only onto another channel of mine: the headers and the recommended channels stay put.
        if (viewHolder.itemViewType != target.itemViewType) {
            return false
        }
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }

    override fun isLongPressDragEnabled(): Boolean {
        return true
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }
}
