/*
 * Models a response listing entries with mutable isfavorite and islike flags.
 */
package com.nornezo.quyue.network.rsp

import com.nornezo.quyue.network.bean.BaseResponse

class QueryIsFavoritesRsp : BaseResponse() {
    val data: List<Data>? = null


    data class Data(
        var isfavorite: Int?,
        var islike: Int?
    ){

        /**
         * Returns 1 when isfavorite is null.
         */
        fun get_isfavorite():Int{
            return  isfavorite ?: 1
        }

        fun set_isfavorite(state:Int){
            isfavorite = state
        }

    }


}
