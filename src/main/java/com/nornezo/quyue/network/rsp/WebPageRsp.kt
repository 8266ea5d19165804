/*
 * Models one page of a paged list response. Data holds the page flags, number, size and totals,
 * and ClassifyList entries carry a link, description, id and type.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class WebPageRsp : BaseResponse() {

    var data: Data? = null
        private set

    data class Data(
        val firstPage: Boolean,
        val lastPage: Boolean,
        val list: List<ClassifyList>,
        val pageNumber: Int,
        val pageSize: Int,
        val totalPage: Int,
        val totalRow: Int
    )


    data class ClassifyList(
        val clink: String,
        val description: String,
        val id: Int,
        val type: Int
    )
}
