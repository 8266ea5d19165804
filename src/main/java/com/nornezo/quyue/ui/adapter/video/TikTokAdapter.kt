/*
 * Binds video items into rows holding a TikTokPlayer that loops its clip, loads the poster, and
 * shows a like icon and count. Tapping the icon opens phone login when no one is logged in.
 * Otherwise it flips the item's like flag, moves its count by one, redraws the icon and count, and
 * tells the optional OnZanListener. The state is written back to the item, so it survives
 * rebinding.
 */
package com.nornezo.quyue.ui.adapter.video

import android.content.Intent
import android.widget.ImageView
import cn.jzvd.JZDataSource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.nornezo.quyue.R
import com.nornezo.quyue.network.rsp.NewsClassifyRsp
import com.nornezo.quyue.ui.activity.LoginPhoneActivity
import com.nornezo.quyue.utils.AcKeeper
import com.nornezo.quyue.utils.GlideUtils
import com.nornezo.quyue.utils.MUtils
import com.nornezo.quyue.widget.listener.OnZanListener
import com.nornezo.quyue.widget.video.TikTokPlayer

class TikTokAdapter : BaseQuickAdapter<NewsClassifyRsp.ClassifyList, BaseViewHolder>(R.layout.item_video_tiktok) {
    /**
     * Set through setOnZanListener; while null, taps still update the row.
     */
    private var onZanListener: OnZanListener? = null

    fun setOnZanListener(onZanListener: OnZanListener?) {
        this.onZanListener = onZanListener
    }

    override fun convert(holder: BaseViewHolder, item: NewsClassifyRsp.ClassifyList) {
        val jzDataSource = JZDataSource(item.url, "")
        // With looping on, the player restarts the clip when it ends instead of stopping.
        jzDataSource.looping = true
        holder.getView<TikTokPlayer>(R.id.videoPlayer)
            .setUp(jzDataSource, 0)
        GlideUtils().getInstance()?.let {
            it.loadImage(context, item.poster, holder.getView<TikTokPlayer>(R.id.videoPlayer).posterImageView)
        }
        holder.setText(R.id.tvZanNumber, MUtils.resetNumber(item.likes))
        // An _islike of 0 draws ic_normal_video_zan_s with color_F53828; any other value draws
        // ic_tiktok_zan_n with white count text.
        if (item._islike == 0) {
            holder.setImageResource(R.id.ivZan, R.mipmap.ic_normal_video_zan_s)
            holder.setTextColorRes(R.id.tvZanNumber, R.color.color_F53828)
        } else {
            holder.setImageResource(R.id.ivZan, R.mipmap.ic_tiktok_zan_n)
            holder.setTextColorRes(R.id.tvZanNumber, R.color.color_white)
        }
        // Each bind installs a fresh listener for the current item, replacing the one from a
        // recycled row.
        holder.getView<ImageView>(R.id.ivZan).setOnClickListener {
            if (AcKeeper.isLogin()) {
                // Example: _islike 0 with likes 5 becomes 1 with likes 4, and tapping again
                // restores 0 and 5.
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
                    holder.setImageResource(R.id.ivZan, R.mipmap.ic_tiktok_zan_n)
                    holder.setTextColorRes(R.id.tvZanNumber, R.color.color_white)
                }
                holder.setText(R.id.tvZanNumber, MUtils.resetNumber(item.likes))
                if (onZanListener != null) {
                    // Reports the row position read at tap time, along with the new flag and
                    // count.
                    onZanListener?.onZan(holder.adapterPosition, item._islike, item.likes)
                }
            } else {
                // If no one is logged in, the login screen opens and the item is not changed.
                context?.startActivity(Intent(context, LoginPhoneActivity::class.java))
            }
        }
    }

}
