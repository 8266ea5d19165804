package com.nornezo.quyue.widget.listener

/**
 * Moves a channel between "我的频道" and "频道推荐" in the sort dialog; positions are adapter positions.
 */
interface ManageItem {
    fun deleteMyChannel(myChannelPosition: Int)

    fun addToMyChannel(allChannelPosition: Int)
}
