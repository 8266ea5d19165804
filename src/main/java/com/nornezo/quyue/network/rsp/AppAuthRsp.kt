/*
 * Response whose optional data holds a nullable token and refresh token.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class AppAuthRsp: BaseResponse() {
    var data:Data?=null
    inner class Data{
        var token:String ?=null
        var refreshToken:String ?=null
    }
}
