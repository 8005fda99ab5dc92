/*
 * Sizes Glide's memory cache and bitmap pool from the screen's pixel count, and turns off manifest
 * module discovery.
 */
package com.melrano.count.common.glide

import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class FjGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val dm = context.resources.displayMetrics
        // Long math avoids Int overflow; on 1080x2400, 2,592,000 pixels times 4 gives 10,368,000
        // bytes each, one ARGB_8888 full screen.
        val screenSize = dm.widthPixels.toLong() * dm.heightPixels
        builder.setMemoryCache(LruResourceCache(4L * screenSize))
        builder.setBitmapPool(LruBitmapPool(4L * screenSize))
    }

    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
