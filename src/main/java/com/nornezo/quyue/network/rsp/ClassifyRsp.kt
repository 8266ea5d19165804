/*
 * Response whose data splits NewsTab entries into a default list and a recommended list. NewsTab
 * implements the adapter library's MultiItemEntity, so its mutable itemType lets a multi-type list
 * adapter pick a layout per entry, while tag is a further mutable integer kept alongside it.
 */
package com.nornezo.quyue.network.rsp

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.nornezo.quyue.network.bean.BaseResponse

class ClassifyRsp:BaseResponse(){
    var data:Data?=null
    data class Data(val defaultList:List<NewsTab>,val recommendList:List<NewsTab>)
    data class NewsTab(val big_img_path:Any,val block_code:Any,val block_desc:Any, val block_img_path:Any,val block_name:String,
                       val block_seq:Int, val categoryId:Any,
                       val caterender_type:Int,val channelId:Int, val create_time:String,val id:Int,val isTop:Int,val page_id:Int,val small_img_path:Any,val sp_code:String,
                       val status:Int, var tag:Int,
                       override var itemType: Int
    ): MultiItemEntity{
        /**
         * Values 1 to 4 intended for itemType; nothing in this class assigns them.
         */
        companion object{
            const val TYPE_MY=1
            const val TYPE_OTHER=2
            const val TYPE_MY_CHANNEL=3
            const val TYPE_OTHER_CHANNEL=4
        }
    }
}
