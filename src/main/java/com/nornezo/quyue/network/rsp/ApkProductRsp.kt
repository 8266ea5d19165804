/*
 * Declares a response type whose optional data is a list of Data blocks, each owning a list of
 * Content items. Both nested types implement Parcelable by hand. writeToParcel writes the fields
 * one after another, and CREATOR.createFromParcel reads them back in exactly the same order, so
 * any field added, removed or reordered must change in both places. A Data record writes its
 * content list inline as a count followed by each Content record, and reading rebuilds that list
 * from the count.
 */
package com.nornezo.quyue.network.rsp

import android.os.Parcel
import android.os.Parcelable

import com.nornezo.quyue.network.bean.BaseResponse

class ApkProductRsp: BaseResponse(){
    val data:List<Data>?=null
    class Data(val big_img_path:String?, val block_code:String?, val block_desc:String?, val block_img_path:String?,
               val link:String?,
               val block_name:String, val block_seq:Int, val categoryId:String?, val caterender_type:Int, val channelId:Int,
               val contentList:List<Content>,
               val create_time:String, val id:Int, val isTop:Int, val page_id:Int,
               val small_img_path:String?, val sp_code:String, val status:Int, val update_time:String?):Parcelable{
        /**
         * The order here is the wire format: it must match the reads in createFromParcel field by
         * field, since a Parcel has no field names.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeString(big_img_path)
                writeString(block_code)
                writeString(block_desc)
                writeString(block_img_path)
                writeString(link)
                writeString(block_name)
                writeInt(block_seq)
                writeString(categoryId)
                writeInt(caterender_type)
                writeInt(channelId)
                // The size goes first so the reader knows how many Content records follow; for
                // example, two items write 2 and then two Content records back to back.
                writeInt(contentList.size)
                contentList.forEach {
                    // Each Content is written inline with flags 0, and Content.writeToParcel never
                    // reads its flags argument.
                    it.writeToParcel(parcel,0)
                }
                // Written after the nested Content records, so it is read back only once all of
                // them have been consumed.
                writeString(create_time)
                writeInt(id)
                writeInt(isTop)
                writeInt(page_id)
                writeString(small_img_path)
                writeString(sp_code)
                writeInt(status)
                writeString(update_time)
            }
        }

        /**
         * Returning 0 marks that these records carry no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }


        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
         * Parcelable machinery looks up.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(`in`: Parcel): Data {
                // Named arguments are evaluated in the order written at the call site, which keeps
                // these sequential reads aligned with the writes. The !! on block_name,
                // create_time and sp_code matches their non-null types, so a null in those slots
                // throws NullPointerException.
                return Data(
                    big_img_path = `in`.readString(),
                    block_code = `in`.readString(),
                    block_desc = `in`.readString(),
                    block_img_path = `in`.readString(),
                    link = `in`.readString(),
                    block_name = `in`.readString()!!,
                    block_seq = `in`.readInt(),
                    categoryId = `in`.readString(),
                    caterender_type = `in`.readInt(),
                    channelId = `in`.readInt(),
                    contentList = MutableList(`in`.readInt()) {
                        // MutableList runs this lambda once per index in order, each call
                        // consuming one Content record; a count of 0 yields an empty list.
                        Content.createFromParcel(`in`)
                    },
                    create_time = `in`.readString()!!,
                    id = `in`.readInt(),
                    isTop = `in`.readInt(),
                    page_id = `in`.readInt(),
                    small_img_path = `in`.readString(),
                    sp_code = `in`.readString()!!,
                    status = `in`.readInt(),
                    update_time = `in`.readString()
                )
            }

            /**
             * Provides the typed array needed when Data values are unparcelled as an array.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
    /**
     * One item within a Data block, flattened with the same ordered write/read pairing as Data.
     */
    class Content(val block_id:Int, val channelId:Int, val create_time:String?, val id:Int, val name:String,val packageName:String?,
                  val enterpriseId:Int,val type:Int,val poster:String):Parcelable{
        /**
         * The order block_id, channelId, create_time, id, name, packageName, enterpriseId, type,
         * poster must match the reads in createFromParcel below.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt(block_id )
                writeInt(channelId )
                writeString(create_time        )
                writeInt(id )
                writeString(name )
                writeString(packageName )
                writeInt(enterpriseId )
                writeInt(type )
                writeString(poster )
            }
        }

        override fun describeContents(): Int {
            return 0
        }


        companion object CREATOR : Parcelable.Creator<Content> {
            override fun createFromParcel(`in`: Parcel): Content {
                // name and poster are non-null, so a null in either slot throws
                // NullPointerException at the !!.
                return Content(
                    block_id = `in`.readInt(),
                    channelId = `in`.readInt(),
                    create_time = `in`.readString(),
                    id = `in`.readInt(),
                    name = `in`.readString()!!,
                    packageName= `in`.readString(),
                    enterpriseId= `in`.readInt(),
                    type= `in`.readInt(),
                    poster= `in`.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Content?> {
                return arrayOfNulls(size)
            }
        }
    }
}
