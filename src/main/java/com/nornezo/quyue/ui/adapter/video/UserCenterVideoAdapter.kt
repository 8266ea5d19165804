/*
 * Binds a user's video items into rows holding a NormalVideoPlayer, with the item URL, the
 * JZMediaIjk engine, the poster, the title, and a like icon and count. The time tip depends only
 * on the item's source_type. Tapping the like icon either opens phone login for a logged-out user,
 * or flips the item's like flag, moves its count by one, redraws both views and notifies the
 * optional OnZanListener. The changes are stored on the item, so a later rebind shows the same
 * state.
 */
package com.nornezo.quyue.ui.adapter.video

import android.content.Intent
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnZanListener
import com.nornezo.quyue.widget.video.JZMediaIjk
import com.nornezo.quyue.widget.video.NormalVideoPlayer

class UserCenterVideoAdapter :
    BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_video_normal) {
    /**
     * Set through setOnZanListener; while null, the row updates without any callback.
     */
    private var onZanListener: OnZanListener? = null

    fun setOnZanListener(onZanListener: OnZanListener?) {
        this.onZanListener = onZanListener
    }

    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        // Only source types 2 and 6 get the time tip, with the row position and the item length.
        // Other types leave the player's tip untouched.
        if (item.source_type == 2 || item.source_type == 6) {
            holder.getView<NormalVideoPlayer>(R.id.videoPlayer)
                .setTipsWithTime(item.source_type, holder.adapterPosition, item.length)
        }
        holder.getView<NormalVideoPlayer>(R.id.videoPlayer)
            .setUp(item.url, "", 0, JZMediaIjk::class.java)
        GlideUtils().getInstance()?.let {
            it.loadImage(context, item.poster, holder.getView<NormalVideoPlayer>(R.id.videoPlayer).posterImageView)
        }
        holder.setText(R.id.tvTitle, item.name)
        // An _islike of 0 draws ic_normal_video_zan_s with color_F53828; any other value draws
        // ic_normal_video_zan_n with color_060606_50.
        if (item._islike == 0) {
            holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_s)
            holder.setTextColorRes(R.id.tvZanNumber, R.color.color_F53828)
        } else {
            holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_n)
            holder.setTextColorRes(R.id.tvZanNumber, R.color.color_060606_50)
        }
        holder.setText(R.id.tvZanNumber, MUtils.resetNumber(item.likes))
        // A new listener bound to this item replaces the one left by an earlier bind of the
        // recycled holder.
        holder.getView<ImageView>(R.id.ivZan).setOnClickListener {
            if (AcKeeper.isLogin()) {
                // Example: _islike 0 with likes 3 becomes 1 with likes 2, and a second tap gives 0
                // and 3.
                if (item._islike == 0) {
                    item._islike = 1
                    item.likes--
                } else {
                    item._islike = 0
                    item.likes++
                }
                if (item._islike == 0) {
                    holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_s)
                    holder.setTextColorRes(R.id.tvZanNumber, R.color.color_F53828)
                } else {
                    holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_n)
                    holder.setTextColorRes(R.id.tvZanNumber, R.color.color_060606_50)
                }
                holder.setText(R.id.tvZanNumber, MUtils.resetNumber(item.likes))
                if (onZanListener != null) {
                    // Receives the row position at tap time, the new flag and the new count.
                    onZanListener?.onZan(holder.adapterPosition, item._islike, item.likes)
                }
            } else {
                // If no one is logged in, only the login activity is started and the item keeps
                // its values.
                context?.startActivity(Intent(context, LoginPhoneActivity::class.java))
            }
        }
    }

}
