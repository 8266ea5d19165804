/*
 * Binds followed users to item_mine_follow rows. Each row gets the avatar through GlideUtils with
 * a default avatar, the nick name, and a follow icon chosen by get_status(). Whether the follow
 * icon is visible depends on the logged-in account held by AcKeeper.
 */
package com.nornezo.quyue.ui.adapter.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.MineFollowRsp
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils

class MineFollowAdapter : BaseQuickAdapter<MineFollowRsp.Follower, BaseViewHolder>(R.layout.item_mine_follow) {
    override fun convert(holder: BaseViewHolder, item: MineFollowRsp.Follower) {
        GlideUtils().getInstance()?.loadImage(context, item.avatar, holder.getView(R.id.ivHead),R.mipmap.ic_default_avatar)
        holder.setText(R.id.tvName, item.nick_name)
        // Status 0 selects ic_user_follow_s; every other value selects ic_user_follow_n.
        if (item.get_status()==0){
            holder.setImageResource(R.id.ivFollow,R.mipmap.ic_user_follow_s)
        }else{
            holder.setImageResource(R.id.ivFollow,R.mipmap.ic_user_follow_n)
        }
        // Hide the follow button on the logged-in user's own entry
        if (AcKeeper.isLogin() && AcKeeper.getUserId()==item.id.toString()){
            holder.setGone(R.id.ivFollow,true)
        }else{
            // Visibility must be reset explicitly because rows are recycled; otherwise a view that
            // once showed the user's own entry would stay hidden.
            holder.setGone(R.id.ivFollow,false)
        }

    }
}
