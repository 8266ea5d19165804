/*
 * Binds each user entry to item_user: it loads the avatar with a default placeholder, shows the
 * nickname and picks the follow icon from the status flag.
 */
package com.nornezo.quyue.ui.adapter.user

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.utils.GlideUtils

class UserAdapter : BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_user) {

    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        // If getInstance yields null, the avatar load is skipped and the image view is left as it
        // was.
        GlideUtils().getInstance()?.let {
            it.loadImage(context, item.avatar, holder.getView<ImageView>(R.id.ivHead), R.mipmap.ic_default_avatar)
        }
        holder.setText(R.id.tvName, item.nick_name)
        // A status of 0 selects ic_user_follow_s; any other value selects ic_user_follow_n.
        if (item._status == 0) {
            holder.setImageResource(R.id.ivFollow, R.mipmap.ic_user_follow_s)
        } else {
            holder.setImageResource(R.id.ivFollow, R.mipmap.ic_user_follow_n)
        }
    }

}
