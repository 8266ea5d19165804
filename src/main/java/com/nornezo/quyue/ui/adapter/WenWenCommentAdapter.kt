/*
 * Binds answer entries to item_wenwen_comment rows: name, content, and create_time formatted by
 * TimeUtils.formatFriendly. GlideUtils loads the avatar with a default image. Tapping the avatar
 * opens UserCenterActivity with the answerer's id, avatar and nick name.
 */
package com.nornezo.quyue.ui.adapter

import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gcssloop.widget.RCImageView
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.WenWenInfoRsp
import com.nornezo.quyue.ui.activity.UserCenterActivity
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.TimeUtils

class WenWenCommentAdapter :
    BaseQuickAdapter<WenWenInfoRsp.AnswerInfo, BaseViewHolder>(R.layout.item_wenwen_comment) {
    override fun convert(holder: BaseViewHolder, item: WenWenInfoRsp.AnswerInfo) {
        holder.setText(R.id.tvName, item.nick_name)
        holder.setText(R.id.tvComment, item.content)
        holder.setText(R.id.tvDate, TimeUtils.formatFriendly(item.create_time))
        GlideUtils().getInstance()?.loadImage(context, item.avatar, holder.getView(R.id.ivAvatar), R.mipmap.ic_default_avatar)
        // The click listener is replaced on each bind, so a recycled row opens the page for the
        // answer it now shows, not the one it showed before.
        holder.getView<RCImageView>(R.id.ivAvatar).setOnClickListener {
            val intent = Intent(context, UserCenterActivity::class.java)
            intent.putExtra("userId", item.user_id)
            intent.putExtra("avatar", item.avatar)
            intent.putExtra("nick_name", item.nick_name)
            context.startActivity(intent) }
    }

}
