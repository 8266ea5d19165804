/*
 * Response type wrapping one non-null string, keyValue, inside its optional data.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class KeyValueRsp : BaseResponse() {
    var data: Data? = null
        private set


    data class Data(
        val keyValue: String
    )
}
