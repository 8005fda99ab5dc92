package com.melrano.count.common.utils

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide

/** Image loading through Glide. */
object GlideUtil {
    fun loadImage(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).into(iv)
    }

    fun loadCircleImage(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).circleCrop().into(iv)
    }

    fun loadGif(ctx: Context, @DrawableRes res: Int, iv: ImageView) {
        Glide.with(ctx).asGif().load(res).into(iv)
    }

    /** The frame shows only while the user has one. */
    fun loadAvatarFrame(ctx: Context, url: String?, show: Boolean, iv: ImageView) {
        iv.visibility = if (show && !url.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (iv.visibility == View.VISIBLE) loadImage(ctx, url, iv)
    }

    /** Full-screen splash images are cropped to fill the view. */
    fun loadSplashImage(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).centerCrop().into(iv)
    }
}
