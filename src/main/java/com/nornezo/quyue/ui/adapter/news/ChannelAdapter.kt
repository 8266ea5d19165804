/*
 * Renders the channel dialog's list from a single mutable list in which each item's itemType picks
 * its row kind. Edit mode lives in a companion field that is shared by every instance. Rows and
 * headers are built in onCreateViewHolder and then labelled in onBindViewHolder from the current
 * edit flag. Any mode change must therefore go through setEdit, which rebinds everything.
 * onItemMove reorders the list in place, but only between my channels, and reports the move to
 * RecyclerView.
 */
package com.nornezo.quyue.ui.adapter.news

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.ClassifyRsp
import com.nornezo.quyue.widget.listener.OnSuccessEditListener
import java.util.Collections

/**
 * The channel grid of TabSortDialog: the "我的频道" header (TYPE_MY, with the "编辑"/"完成" button), my
 * channels (TYPE_MY_CHANNEL), the "频道推荐" header (TYPE_OTHER) and the recommended channels
 * (TYPE_OTHER_CHANNEL), in the order of the list it is given (the dialog moves items in that list
 * itself). "完成" leaves edit mode and calls OnSuccessEditListener, which saves the lists. Its rows
 * are built in code.
 */
class ChannelAdapter(private val mData: MutableList<ClassifyRsp.NewsTab>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Because this lives in the companion, it is one value for all adapters. Creating a new
     * adapter resets the mode of any adapter that is still showing.
     */
    companion object {
        /** Edit mode: taps move channels between the sections and my channels can be dragged. */
        var edit = false
    }

    private var onSuccessEditListener: OnSuccessEditListener? = null

    init {
        // A new dialog starts outside edit mode.
        edit = false
    }

    fun setOnSuccessEditListener(listener: OnSuccessEditListener) {
        onSuccessEditListener = listener
    }

    /** Switches edit mode; leaving it ("完成") reports the edit as done. */
    fun setEdit(isEdit: Boolean) {
        // wasEdit tells leaving edit mode apart from a redundant call. setEdit(false) while
        // already out of edit mode rebinds the rows but does not fire the listener.
        val wasEdit = edit
        edit = isEdit
        // Every row rebinds, because every channel label and both headers depend on the mode.
        notifyDataSetChanged()
        if (wasEdit && !isEdit) {
            onSuccessEditListener?.onSuccessEdit()
        }
    }

    /** Moves my channel at fromPosition to toPosition (a drag); false if either is not one. */
    fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // Positions outside the list, such as a drag reported at -1, are refused before any
        // indexing.
        if (fromPosition !in mData.indices || toPosition !in mData.indices) return false
        if (mData[fromPosition].itemType != ClassifyRsp.NewsTab.TYPE_MY_CHANNEL ||
            mData[toPosition].itemType != ClassifyRsp.NewsTab.TYPE_MY_CHANNEL
        ) {
            return false
        }
        // Adjacent swaps move the item one step at a time, so the channels in between shift by
        // one. For example, moving from 2 to 5 swaps (2,3), (3,4) and (4,5): the dragged item ends
        // at 5, and the items at 3 to 5 move up to 2 to 4.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) Collections.swap(mData, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1) Collections.swap(mData, i, i - 1)
        }
        // Reports the same single-row move to RecyclerView, matching the shifted list.
        notifyItemMoved(fromPosition, toPosition)
        return true
    }

    /**
     * The view type is the item's own itemType, so onCreateViewHolder branches on the NewsTab
     * constants.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].itemType
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = parent.resources.displayMetrics.density
        // Converts by truncating; at density 2.75, dp(5) gives 13 pixels.
        fun dp(v: Int) = (v * density).toInt()
        fun color(id: Int) = ContextCompat.getColor(parent.context, id)
        // Both channel kinds share one holder, and every other type, including TYPE_MY and
        // TYPE_OTHER, becomes a header row.
        return if (viewType == ClassifyRsp.NewsTab.TYPE_MY_CHANNEL ||
            viewType == ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL
        ) {
            val tv = TextView(parent.context)
            tv.gravity = Gravity.CENTER
            tv.textSize = 14f
            tv.setSingleLine()
            tv.setTextColor(color(R.color.color_black_87))
            tv.background = GradientDrawable().apply {
                setColor(color(R.color.color_F7F8F9))
                cornerRadius = dp(4).toFloat()
            }
            val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36))
            lp.setMargins(dp(5), dp(5), dp(5), dp(5))
            // Copied into RecyclerView.LayoutParams, keeping the 5 dp margins, which is the params
            // type RecyclerView expects for its children.
            tv.layoutParams = RecyclerView.LayoutParams(lp)
            ChannelHolder(tv)
        } else {
            val row = LinearLayout(parent.context)
            row.orientation = LinearLayout.HORIZONTAL
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(dp(5), dp(16), dp(5), dp(8))
            row.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val title = TextView(parent.context)
            title.textSize = 16f
            title.setTextColor(color(R.color.color_black_87))
            row.addView(title)
            val tip = TextView(parent.context)
            tip.textSize = 12f
            tip.setTextColor(color(R.color.color_black_26))
            tip.setPadding(dp(8), 0, 0, 0)
            // A width of 0 with weight 1 lets the tip take the remaining space, which pushes the
            // button to the right end.
            row.addView(tip, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            val btn = TextView(parent.context)
            btn.textSize = 13f
            btn.setTextColor(color(R.color.color_F5222D))
            btn.setPadding(dp(12), dp(3), dp(12), dp(3))
            btn.background = GradientDrawable().apply {
                setStroke(dp(1), color(R.color.color_F5222D))
                cornerRadius = dp(12).toFloat()
            }
            row.addView(btn)
            HeaderHolder(row, title, tip, btn)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mData[position]
        when (holder) {
            is ChannelHolder -> {
                // Labels show the action a tap takes in the dialog: "×" appears on my channels
                // only in edit mode, and "+" always appears on recommended ones.
                holder.tv.text = when {
                    edit && item.itemType == ClassifyRsp.NewsTab.TYPE_MY_CHANNEL -> "${item.block_name} ×"
                    item.itemType == ClassifyRsp.NewsTab.TYPE_OTHER_CHANNEL -> "+ ${item.block_name}"
                    else -> item.block_name
                }
            }
            is HeaderHolder -> {
                holder.title.text = item.block_name
                // Only the my-channels header shows the button. The other header hides it and
                // clears its listener, because holders are reused between headers.
                if (item.itemType == ClassifyRsp.NewsTab.TYPE_MY) {
                    holder.tip.text = if (edit) "点击删除，长按拖动排序" else "点击编辑调整频道"
                    holder.btn.visibility = View.VISIBLE
                    holder.btn.text = if (edit) "完成" else "编辑"
                    // Each click flips the mode. Tapping "完成" turns edit mode off, which fires
                    // onSuccessEdit through setEdit.
                    holder.btn.setOnClickListener { setEdit(!edit) }
                } else {
                    holder.tip.text = if (edit) "点击添加频道" else ""
                    holder.btn.visibility = View.GONE
                    holder.btn.setOnClickListener(null)
                }
            }
        }
    }

    class ChannelHolder(val tv: TextView) : RecyclerView.ViewHolder(tv)

    /**
     * Holds the header's three text views so that binding needs no view lookups.
     */
    class HeaderHolder(view: View, val title: TextView, val tip: TextView, val btn: TextView) :
        RecyclerView.ViewHolder(view)
}
