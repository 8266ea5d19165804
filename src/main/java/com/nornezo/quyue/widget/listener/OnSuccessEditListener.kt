package com.nornezo.quyue.widget.listener

/**
 * ChannelAdapter calls it when the user taps "完成" to leave edit mode, so the channel lists can be
 * saved.
 */
fun interface OnSuccessEditListener {
    fun onSuccessEdit()
}
