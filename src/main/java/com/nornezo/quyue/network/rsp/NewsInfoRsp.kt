/*
 * Models a single news item response whose Data carries the article fields, many typed Any, plus
 * mutable isfavorite and islike flags, read through getters that fall back to 1 when null and
 * written through setters.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class NewsInfoRsp : BaseResponse() {
    var data: Data? = null


    class Data(
        val author: String,
        val channelId: String,
        var isfavorite: Int?,
        val lookinUsers: Int = 0,
        var islike:Int?,
        val cid: Any,
        val clink: Any,
        val comments: Any,
        val des: String,
        val description: String,
        val editor: Any,
        val favorite: Any,
        val file_type: Any,
        val good: Any,
        val haspic: Int,
        val hits: Any,
        val id: Int,
        val isrecom: Any,
        val mobile: Any,
        val mpic: Any,
        val pic: String,
        val postime: Any,
        val postype: Any,
        val pubdate: String,
        val sortnum: Int,
        val spic: Any,
        val status: Int,
        val title: String,
        //作者头像
        val author_img: String,
        val type: Int,
        val userid: Any,
        val videourl: Any
    ){

        /**
         * Returns 1 for a null isfavorite; after set_isfavorite stores a value, later reads return
         * that value instead.
         */
        fun get_isfavorite():Int{
            return isfavorite ?: 1
        }

        fun set_isfavorite(state:Int){ isfavorite = state}

        fun get_islike():Int{
            return islike ?: 1
        }

        fun set_islike(state:Int){
            islike = state
        }

    }

}
