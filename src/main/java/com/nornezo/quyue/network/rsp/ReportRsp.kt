/*
 * Holds one named, checkable option; get_isCheck reads a null isCheck as false.
 */
package com.nornezo.quyue.network.rsp

class ReportRsp(
    var isCheck: Boolean?,
    var name: String
){
    fun get_isCheck():Boolean{
        return  isCheck ?: false
    }

    fun set_isCheck(state:Boolean){
        isCheck = state
    }

}
