/*
 * Loads images into an ImageView through Glide in three ways: a path string cropped to fill the
 * view, a drawable resource that doubles as its own placeholder, or a path with a given
 * placeholder and error image. Any null path becomes "" before loading.
 */
package com.nornezo.quyue.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

class GlideUtils {

    private var instance: GlideUtils? = null

    /**
     * The cache is a field of each GlideUtils object, so the first call on an object creates and
     * stores a new GlideUtils and later calls on that object return it.
     */
    fun getInstance(): GlideUtils? {

        if (instance == null) {
            synchronized(GlideUtils::class.java) {
                if (instance == null) {
                    instance =
                        GlideUtils()
                }
            }
        }
        return instance
    }

    fun loadImage(context: Context, path: String?, imageView: ImageView) {
        Glide.with(context).load(path?:"").centerCrop().into(imageView)
    }

    fun loadImage(context: Context, path: Int, imageView: ImageView) {
        Glide.with(context).load(path).placeholder(path).centerCrop().into(imageView)
    }

    fun loadImage(context: Context, path: String?, imageView: ImageView, placeid: Int) {
        // placeid is shown while loading and again if the load fails.
        Glide.with(context).load(path?:"").placeholder(placeid)
            .error(placeid).into(imageView)
    }
}
