/*
 * Stores one integer flag under key "open" in its own MMKV store; getOpen falls back to 0 when
 * never set, and clear removes it.
 */
package com.nornezo.quyue.utils

import com.tencent.mmkv.MMKV

object PrivacyPolicyKeeper {

    private const val MMKV_ID = "qxwl_privacy_policy"

    @JvmStatic
    fun setOpen(isOpen: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("open", isOpen)
    }

    @JvmStatic
    fun getOpen(): Int? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeInt("open", 0)
    }


    fun clear() {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.clear()
    }
}
