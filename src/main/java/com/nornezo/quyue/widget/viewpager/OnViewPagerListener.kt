package com.nornezo.quyue.widget.viewpager

/**
 * The page events of
 * ViewPagerLayoutManager.
 */
interface OnViewPagerListener {
    /** The list has laid out its first page. */
    fun onInitComplete()

    /** The page at position has left the screen; isNext: the user moved on to a later page. */
    fun onPageRelease(isNext: Boolean, position: Int)

    /** The list has settled on the page at position; isBottom: it is the last one. */
    fun onPageSelected(position: Int, isBottom: Boolean)
}
