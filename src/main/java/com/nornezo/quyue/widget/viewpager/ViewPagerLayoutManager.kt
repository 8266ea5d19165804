package com.nornezo.quyue.widget.viewpager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that turns a RecyclerView of full-size rows into pages, like a ViewPager: a
 * PagerSnapHelper stops every scroll on one page, and OnViewPagerListener hears when the first page
 * is laid out, when a page leaves and which page the list settles on.
 */
class ViewPagerLayoutManager(context: Context?, orientation: Int) :
    LinearLayoutManager(context, orientation, false) {
    private val mPagerSnapHelper = PagerSnapHelper()
    private var mOnViewPagerListener: OnViewPagerListener? = null
    /** The last scroll's direction: >= 0 towards later pages. */
    private var mDrift = 0
    /** The page last reported (or the first page laid out). */
    private var mSelectedPosition = RecyclerView.NO_POSITION

    private val mChildAttachStateChangeListener =
        object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                if (childCount == 1) {
                    mOnViewPagerListener?.onInitComplete()
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                mOnViewPagerListener?.onPageRelease(mDrift >= 0, getPosition(view))
            }
        }

    fun setOnViewPagerListener(listener: OnViewPagerListener?) {
        mOnViewPagerListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        mPagerSnapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // A page scrolled exactly to the edge can stay attached until the next layout, which
            // drops it and then reports the page (onLayoutCompleted).
            if (childCount > 1) requestLayout() else checkSelectedPage()
        }
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        // A jump (scrollToPosition) lays the list out again without any scroll state change.
        checkSelectedPage()
    }

    /**
     * Reports the page the list now rests on if it is not the one reported last. It is reported
     * once it is the only child, so the listener finds it as the list's first child.
     */
    private fun checkSelectedPage() {
        val snapView = mPagerSnapHelper.findSnapView(this)
        if (snapView == null) {
            if (itemCount == 0) mSelectedPosition = RecyclerView.NO_POSITION
            return
        }
        if (childCount > 1) return
        val position = getPosition(snapView)
        if (position == mSelectedPosition) return
        val first = mSelectedPosition == RecyclerView.NO_POSITION
        mSelectedPosition = position
        // The first page is announced by onInitComplete.
        if (!first) {
            mOnViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler?,
        state: RecyclerView.State?
    ): Int {
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
