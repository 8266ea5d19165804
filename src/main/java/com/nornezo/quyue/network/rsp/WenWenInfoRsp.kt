/*
 * Models a server response that carries one posted item with its author, counters, user flags and
 * a page of answers. Data nests Answer, which holds paging fields and the AnswerInfo list, and
 * Data's getters swap missing values for defaults.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class WenWenInfoRsp : BaseResponse() {
    /**
     * Only the JSON reader fills data, and it stays null until filled.
     */
    val data: WenWenInfoRsp.Data? = null

    /**
     * Paging state for the answers list, and only totalRow may be absent.
     */
    data class Answer(
        val firstPage: Boolean,
        val lastPage: Boolean,
        val list: List<AnswerInfo>,
        val pageNumber: Int,
        val pageSize: Int,
        val totalPage: Int,
        var totalRow: Int?
    )


    data class Data(
        val answer: WenWenInfoRsp.Answer,
        val avatar: String,
        val channelId: Int,
        val comments: Any,
        val create_time: String,
        val des: Any,
        val description: String,
        var favorite: Int,
        val good: Int,
        val hits: Any,
        val id: Int,
        val image: String,
        val likes: Any,
        val nick_name: String,
        var topics: String,
        var isfavorite: Int?,
        var userid: Int,
        var islike: Int?,
        val user_id: Int
    ) {
        // Deserialized data may still carry null despite the declared type
        fun get_topics(): String {
            return topics ?: ""
        }

        fun set_topics(value: String) {
            topics = value
        }

        /**
         * A missing isfavorite reads as 1, so null gives 1 while a stored 0 stays 0.
         */
        fun get_isfavorite(): Int {
            return isfavorite ?: 1
        }

        fun set_isfavorite(value: Int) {
            isfavorite = value
        }

        /**
         * islike uses the same default as isfavorite: null reads as 1.
         */
        fun get_islike(): Int {
            return islike ?: 1
        }

        fun set_islike(value: Int) {
            islike = value
        }
    }


    /**
     * One answer entry, where user_id is a String while Data keeps its user ids as Int.
     */
    data class AnswerInfo(
        var avatar: String,
        val channelId: Int,
        var content: String,
        var create_time: String,
        val id: Int,
        var nick_name: String,
        var question_id: Int,
        var user_id: String
    )


}
