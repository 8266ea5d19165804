/*
 * Binds classify entries to item_wenwen rows. The author name, topic, description and comment
 * count go into text views, and GlideUtils loads the avatar with a default image. Tapping the
 * avatar opens UserCenterActivity for that author.
 */
package com.nornezo.quyue.ui.adapter

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gcssloop.widget.RCImageView
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.UserCenterActivity
import com.nornezo.quyue.utils.GlideUtils

class WenWenAdapter : BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_wenwen) {
    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        holder.setText(R.id.tvName, item.nick_name)
        holder.setText(R.id.tvTitle, item.topics)
        holder.setText(R.id.tvContent, item.description)
        holder.setText(R.id.tvComment, item.count.toString() + "评论")
        // The safe call skips the image load when getInstance returns null.
        GlideUtils().getInstance()?.loadImage(context, item.avatar, holder.getView(R.id.ivHead), R.mipmap.ic_default_avatar)
        holder.getView<RCImageView>(R.id.ivHead).setOnClickListener {
            // The extras carry the author's id, avatar and nick name to the user page. The
            // listener is set again on each bind, so it always points at the item currently shown.
            val intent = Intent(context, UserCenterActivity::class.java)
            intent.putExtra("userId", item.user_id)
            intent.putExtra("avatar", item.avatar)
            intent.putExtra("nick_name", item.nick_name)
            context.startActivity(intent) }

    }

}
