/*
 * Models a response with two image URL fields, of which only livesmallimgurl may be null.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class UploadHeaderRsp : BaseResponse() {
    var data: Data? = null

    data class Data(
        val liveimgurl: String = "",
        val livesmallimgurl: String?
    )
}
