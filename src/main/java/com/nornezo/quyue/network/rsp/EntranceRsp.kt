/*
 * Response carrying an optional list of entries, each with nullable page code and title.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class EntranceRsp:BaseResponse(){
    var data:List<Data> ?=null
    inner class Data{
        var pageCode:String ?=null
        var title:String ?=null
    }
}
