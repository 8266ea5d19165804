/*
 * Login response carrying the signed-in user's record. channelId, id and type are non-null ints.
 * Each nullable text field has a get_ accessor that returns an empty string instead of null.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class LoginRsp : BaseResponse() {
    var data: Data? = null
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
    ) {
        /**
         * Like every get_ accessor below, this maps null to "", so a missing mobile reads as empty
         * text rather than null.
         */
        public fun get_mobile():String{
            return mobile?:""
        }

        public fun get_nick_name():String{
            return nick_name?:""
        }

        public fun get_avatar():String{
            return avatar?:""
        }
        public fun get_birthday():String{
            return birthday?:""
        }
        public fun get_sex():String{
            return sex?:""
        }
        public fun get_address():String{
            return address?:""
        }

        public fun get_enterprise_id():String{
            return enterprise_id?:""
        }
    }
}
