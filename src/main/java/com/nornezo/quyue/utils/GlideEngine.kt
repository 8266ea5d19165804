/*
 * Adapts PictureSelector's ImageEngine to Glide: each loader builds a Glide request from the given
 * context and url and puts the result in the given ImageView. Callers share one instance obtained
 * through createGlideEngine. Only the preview loader decodes a Bitmap itself, so it can measure
 * the picture and pick between two views. It also reports loading through the optional callback.
 */
package com.nornezo.quyue.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading
 * (its ImageEngine) done by Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * Created on the first call and reused afterwards. The private constructor leaves this as
         * the only way to get an engine.
         */
        private var instance: GlideEngine? = null

        @JvmStatic
        fun createGlideEngine(): GlideEngine {
            if (instance == null) {
                instance = GlideEngine()
            }
            return instance!!
        }
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** The preview: a picture too long for an ImageView goes to the long-image view. */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView?,
        callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        // asBitmap makes the target receive a decoded Bitmap, whose width and height are compared
        // below.
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                if (resource == null) return
                // Long means more than three times as tall as wide: 300×1000 is long (1000 > 900),
                // while 300×900 is not.
                val isLong = resource.height > resource.width * 3
                // Without a long-image view, even a long picture falls back to the plain
                // ImageView.
                if (isLong && longImageView != null) {
                    longImageView.visibility = android.view.View.VISIBLE
                    imageView.visibility = android.view.View.GONE
                    longImageView.setImage(ImageSource.cachedBitmap(resource))
                } else {
                    // Each branch sets the visibility of both views, so a reused pair never keeps
                    // the other view showing.
                    longImageView?.visibility = android.view.View.GONE
                    imageView.visibility = android.view.View.VISIBLE
                    imageView.setImageBitmap(resource)
                }
            }

            override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                super.onLoadFailed(errorDrawable)
                // Failure also hides the loading indicator shown at the start, so it does not stay
                // up.
                callback?.onHideLoading()
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers and grid cells are cropped to fill their views instead of being
        // letterboxed.
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }
}
