package com.nornezo.quyue.widget.listener

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns a single tap on a row of a RecyclerView into OnItemClickListener.onItemClick(row view,
 * adapter position). It only watches the touches, so the rows' own click listeners and
 * ItemTouchHelper drags still get them.
 */
class ItemClickListener(context: Context, private val listener: OnItemClickListener?) :
    RecyclerView.OnItemTouchListener {
    private var recyclerView: RecyclerView? = null

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                val rv = recyclerView ?: return false
                val child = rv.findChildViewUnder(e.x, e.y) ?: return false
                val position = rv.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION) return false
                listener?.onItemClick(child, position)
                return true
            }
        })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        gestureDetector.onTouchEvent(e)
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
