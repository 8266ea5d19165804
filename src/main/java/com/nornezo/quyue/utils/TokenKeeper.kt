/*
 * Saves the access token and refresh token together in one MMKV store and reads each back, falling
 * back to "" when absent. setToken writes both keys every time, so a new token also replaces the
 * refresh token; clear removes both.
 */
package com.nornezo.quyue.utils

import com.tencent.mmkv.MMKV

object TokenKeeper {

    private const val MMKV_ID = "qxwl_token"

    @JvmStatic
    fun setToken(token: String?,refreshToken:String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.encode("token", token)
        mmkv.encode("refreshToken", refreshToken)
    }

    @JvmStatic
    fun getToken(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("token", "")
    }

    @JvmStatic
    fun getRefreshToken(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("refreshToken", "")
    }

    @JvmStatic
    fun clear() {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv.clear()
    }
}
