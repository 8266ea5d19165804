/*
 * Response type whose optional data holds a user record in which every field may be null; outside
 * code can read data but not assign it.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class FixUserRsp : BaseResponse() {
    var data: Data? = null
        private set


    data class Data(
        val id: Int?,
        val address: String?,
        val avatar: String?,
        val birthday: String?,
        val nick_name: String?,
        val sex: String?,
        val enterprise_id: String?,
        val type: Int?
    )
}
