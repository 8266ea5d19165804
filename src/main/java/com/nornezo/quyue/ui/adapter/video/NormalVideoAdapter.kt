/*
 * Binds video list items into rows holding a NormalVideoPlayer. The player gets the item URL, the
 * JZMediaIjk engine and the poster, and the row shows the title with a like icon and count.
 * Tapping the icon opens the phone-login screen if no one is logged in. Otherwise it flips the
 * item's like flag, changes its count in place, redraws the icon and count, and reports the new
 * state to the optional OnZanListener. The changes are stored on the item itself, so later binds
 * of that row show them.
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

class NormalVideoAdapter(private val type: Int?) :
    BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_video_normal) {
    /**
     * Set through setOnZanListener; while null, taps still update the row but notify no one.
     */
    private var onZanListener: OnZanListener? = null

    fun setOnZanListener(onZanListener: OnZanListener?) {
        this.onZanListener = onZanListener
    }

    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        // A constructor type of 8 applies to every row and is passed as the tip type. Otherwise
        // only items with source_type 2 or 6 get the time tip.
        if (type != null && type == 8) {
            holder.getView<NormalVideoPlayer>(R.id.videoPlayer)
                .setTipsWithTime(type, holder.adapterPosition, item.length)
        } else if (item.source_type == 2 || item.source_type == 6) {
            holder.getView<NormalVideoPlayer>(R.id.videoPlayer)
                .setTipsWithTime(item.source_type, holder.adapterPosition, item.length)
        }
        // The player is set up with the item URL, an empty title, 0 as the third argument and
        // JZMediaIjk as the media class.
        holder.getView<NormalVideoPlayer>(R.id.videoPlayer)
            .setUp(item.url, "", 0, JZMediaIjk::class.java)
        GlideUtils().getInstance()?.let {
            it.loadImage(context, item.poster, holder.getView<NormalVideoPlayer>(R.id.videoPlayer).posterImageView)
        }
        holder.setText(R.id.tvTitle, item.name)
        // An _islike of 0 draws ic_normal_video_zan_s with color_F53828 text; any other value
        // draws ic_normal_video_zan_n with color_060606_50.
        if (item._islike == 0) {
            holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_s)
            holder.setTextColorRes(R.id.tvZanNumber, R.color.color_F53828)
        } else {
            holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_n)
            holder.setTextColorRes(R.id.tvZanNumber, R.color.color_060606_50)
        }
        holder.setText(R.id.tvZanNumber, MUtils.resetNumber(item.likes))
        // Each bind replaces the old click listener with one bound to the current item, and
        // holder.adapterPosition is read only when the tap happens.
        holder.getView<ImageView>(R.id.ivZan).setOnClickListener {
            if (AcKeeper.isLogin()) {
                // Example: _islike 0 with likes 10 becomes _islike 1 with likes 9, and a second
                // tap brings back 0 and 10.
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
                // The listener gets the row position, the new flag and the new count.
                if (onZanListener != null) {
                    onZanListener?.onZan(holder.adapterPosition, item._islike, item.likes)
                }
            } else {
                // If no one is logged in, the adapter's context starts the login activity with no
                // extras, and the item is left unchanged.
                context?.startActivity(Intent(context, LoginPhoneActivity::class.java))
            }
        }
    }

}
