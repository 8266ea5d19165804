/*
 * Models a response whose optional data carries rand and tel strings.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class SendCodeRsp : BaseResponse() {
    var data: Data? = null


    data class Data(
        val rand: String,
        val tel: String
    )


}
