/*
 * Models a paged follow-list response whose data carries page flags, counts and Follower entries;
 * each Follower's status and type stay mutable after construction.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

/**
 * @Description  关注
 */

class MineFollowRsp : BaseResponse() {
    var data: Data? = null

    data class Data(
        val firstPage: Boolean,
        val lastPage: Boolean,
        val list:  List<Follower>,
        val pageNumber: Int,
        val pageSize: Int,
        val totalPage: Int,
        val totalRow: Int
    )

    data class Follower(
        val avatar: String,
        val id: Int,
        var status: Int?,
        var type: Int?,
        val nick_name: String
    ){
        /**
         * Yields 0 when status is null, so callers never receive null here.
         */
        fun get_status():Int{
            return  status ?: 0
        }

        fun set_status(state:Int){
            status = state
        }
    }
}
