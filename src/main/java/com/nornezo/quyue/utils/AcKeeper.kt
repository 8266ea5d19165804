/*
 * Persists the signed-in user's profile as separate key/value pairs in one MMKV store and reads
 * them back with fixed defaults. setUserInfo writes every profile field in one call, while each
 * single-field setter rewrites just its own key, so both paths can update the same entry. Getters
 * fall back to "" for most strings, "2" for sex and 0 for type when a key was never written.
 * isLogin derives the signed-in state only from the stored id, and clear empties the whole store
 * at once.
 */
package com.nornezo.quyue.utils

import android.text.TextUtils
import com.tencent.mmkv.MMKV

/**
 * Stores the signed-in user's profile under one MMKV instance named by MMKV_ID. Every accessor
 * reopens that instance by its ID rather than holding a reference.
 */
object AcKeeper {

    /**
     * Every method passes this ID to mmkvWithID, so all of them share one store; changing it would
     * leave values saved under the old ID unread.
     */
    private const val MMKV_ID = "qxwl_user_account"

    /**
     * String fields are encoded even when null, but type is written only when non-null, so a null
     * type keeps whatever type was stored before.
     */
    @JvmStatic
    fun setUserInfo(
        id: String?,
        nick_name: String?,
        avatar: String?,
        sex: String?,
        address: String?,
        birthday: String?,
        enterprise_id: String?,
        type: Int?
    ) {

        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("id", id)
        mmkv?.encode("nick_name", nick_name)
        mmkv?.encode("avatar", avatar)
        mmkv?.encode("sex", sex)
        mmkv?.encode("address", address)
        mmkv?.encode("birthday", birthday)
        mmkv?.encode("enterprise_id", enterprise_id)
        type?.let { mmkv?.encode("type", it) }
    }

    /**
     * The userName argument is stored under "id", the key that isLogin checks.
     */
    @JvmStatic
    fun setUserId(userName: String?) {

        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("id", userName)
    }

    /**
     * Returns "" when no id was ever stored; null only if the store itself could not be opened.
     */
    @JvmStatic
    fun getUserId(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("id", "")
    }

    @JvmStatic
    fun setNickName(nick_name: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("nick_name", nick_name)
    }

    @JvmStatic
    fun getNickName(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("nick_name", "")
    }

    @JvmStatic
    fun setAvatar(avatar: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("avatar", avatar)
    }

    @JvmStatic
    fun getAvatar(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("avatar", "")
    }

    @JvmStatic
    fun setSex(sex: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("sex", sex)
    }

    @JvmStatic
    fun getSex(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        // Unlike the other string getters, the fallback here is "2" rather than "".
        return mmkv?.decodeString("sex", "2")
    }
    @JvmStatic
    fun setAddress(address: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("address", address)
    }

    @JvmStatic
    fun getAddress(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("address", "")
    }

    @JvmStatic
    fun setBirthday(birthday: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("birthday", birthday)
    }

    @JvmStatic
    fun getBirthday(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("birthday", "")
    }

    @JvmStatic
    fun setEnterprise_id(enterprise_id: String?) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("enterprise_id", enterprise_id)
    }

    @JvmStatic
    fun getEnterprise_id(): String? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeString("enterprise_id", "")
    }

    @JvmStatic
    fun setType(type: Int) {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.encode("type", type)
    }

    /**
     * Falls back to 0 when never set, so an unset type reads the same as a stored 0.
     */
    @JvmStatic
    fun getType(): Int? {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        return mmkv?.decodeInt("type", 0)
    }

    /**
     * True exactly when getUserId gives a non-empty string; after clear() it returns "" and this
     * becomes false.
     */
    fun isLogin(): Boolean {
        return !TextUtils.isEmpty(getUserId())
    }

    /**
     * Removes every key in this store, id included; tokens and other flags live under other IDs
     * and are left as they are.
     */
    fun clear() {
        val mmkv = MMKV.mmkvWithID(MMKV_ID)
        mmkv?.clear()
    }
}
