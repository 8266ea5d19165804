/*
 * Persists the selected and unselected channel lists as two strings, each in its own MMKV store
 * whose ID is the same as its key. The getters pass no default, so they return null when nothing
 * was saved, unlike the other keepers here, which return "".
 */
package com.nornezo.quyue.utils

import com.tencent.mmkv.MMKV

object TabSortKeeper {
    private const val SELECTED_CHANNEL_JSON = "selectedChannelJson"
    /**
     * This text serves as both store ID and key, so changing it would leave previously saved
     * values unread.
     */
    private const val UNSELECTED_CHANNEL_JSON = "unselectChannelJson"

    fun setSelectChannel(selectChannel: String) {
        val mmkv = MMKV.mmkvWithID(SELECTED_CHANNEL_JSON)
        mmkv?.encode(SELECTED_CHANNEL_JSON, selectChannel)
    }

    fun getSelectChannel(): String? {
        val mmkv = MMKV.mmkvWithID(SELECTED_CHANNEL_JSON)
        return mmkv?.decodeString(SELECTED_CHANNEL_JSON)
    }

    fun setUnSelectChannel(unSelectChannel: String) {
        val mmkv = MMKV.mmkvWithID(UNSELECTED_CHANNEL_JSON)
        mmkv?.encode(UNSELECTED_CHANNEL_JSON, unSelectChannel)
    }

    fun getUnSelectChannel(): String? {
        val mmkv = MMKV.mmkvWithID(UNSELECTED_CHANNEL_JSON)
        return mmkv?.decodeString(UNSELECTED_CHANNEL_JSON)
    }
}
