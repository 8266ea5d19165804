/*
 * Models a user-info response: BaseResponse plus an optional Data payload of user fields, most of
 * them nullable. Each underscore-prefixed getter returns its field, or an empty string when it is
 * null, so callers can read text without null checks.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class UserInfoRsp : BaseResponse() {
    var data: Data? = null
        /**
         * Outside code can read data but cannot assign it.
         */
        private set

    data class Data(
        val channelId: Int,
        val id: Int,
        val mobile: String?,
        val nick_name: String?,
        val avatar: String?,
        val birthday: String?,
        val sex: String?,
        val address: String?,
        val enterprise_id: String?,
        val type: Int
    ){

        /**
         * Each underscore getter below works the same way: a null mobile reads as "", and a
         * present value is returned unchanged.
         */
        val _mobile: String
            get() {
                return if (mobile == null) "" else mobile
            }

        val _nick_name: String
            get() {
                return if (nick_name == null) "" else nick_name
            }

        val _avatar: String
            get() {
                return if (avatar == null) "" else avatar
            }

        val _birthday: String
            get() {
                return if (birthday == null) "" else birthday
            }

        val _sex: String
            get() {
                return if (sex == null) "" else sex
            }

        val _address: String
            get() {
                return if (address == null) "" else address
            }

        val _enterprise_id: String
            get() {
                return if (enterprise_id == null) "" else enterprise_id
            }
    }
}
