/*
 * Response type for a user's home page. The text and count fields are non-null. status and islike
 * are nullable vars that are read through accessors which substitute 1 for null.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class HomePageRsp : BaseResponse() {
    var data: Data? = null
        private set

    data class Data(
//        "homepage":"",//背景
//        "id":2,//ID
//        "avatar":"",//头像地址
//        "nick_name":"",//呢称
//        "status":1,//状态 '状态 1正常 2禁用',
//        "profiles":"性别：男",//简介
//        "fans":0,//粉丝
//        "attention":0,//关注
//        "likes":0,//点赞
//        "islike":2,//是否关注 1关注 2关注',
        val attention: Int,
        val avatar: String,
        val fans: Int,
        val homepage: String,
        val id: Int,
        var islike: Int?,
        val likes: Int,
        val nick_name: String,
        val profiles: String,
        var status: Int?) {
        /**
         * Returns 1 when status is null, so a missing status reads as 1, which the comments above
         * describe as normal.
         */
        public fun get_status():Int{
            return status?:1
        }
        public fun set_status(value:Int){
            status = value
        }
        /**
         * Also falls back to 1 when islike is null; set_islike writes the field directly.
         */
        public fun get_islike():Int{
            return islike?:1
        }
        public fun set_islike(value:Int){
            islike = value
        }
    }
}
