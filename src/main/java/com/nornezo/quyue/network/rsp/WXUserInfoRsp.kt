/*
 * Models a WX user-info response: BaseResponse plus an optional Data payload with profile fields,
 * open_id and unionid. The underscore getters return their field, or an empty string when it is
 * null.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class WXUserInfoRsp : BaseResponse(){
    /**
     * Unlike the other responses here, data has a public setter.
     */
    var data: Data? = null

    data class Data(
        val address: String,
        val avatar: String,
        val channelId: Int,
        val id: String,
        val nick_name: String,
        val open_id: String,
        val sex: String,
        val unionid: String,
        val type: Int
    ){

        val _nick_name: String
            get() {
                return if (nick_name == null) "" else nick_name
            }

        val _avatar: String
            get() {
                return if (avatar == null) "" else avatar
            }


        val _sex: String
            get() {
                return if (sex == null) "" else sex
            }

        val _address: String
            get() {
                return if (address == null) "" else address
            }
    }
}
