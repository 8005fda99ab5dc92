package com.melrano.count.common.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Image loading through Glide. */
object GlideUtil {
    fun loadImage(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).into(iv)
    }

    /** Full-screen splash images are cropped to fill the view. */
    fun loadSplashImage(ctx: Context, url: String?, iv: ImageView) {
        Glide.with(ctx).load(url).centerCrop().into(iv)
    }
}
