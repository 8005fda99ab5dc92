/*
 * setData rebuilds the column on every call: one center-cropped image per banner, 96dp high with
 * an 8dp bottom gap. The click listener is read at tap time, so it can be set before or after the
 * data.
 */
package com.melrano.count.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.melrano.count.common.extensions.dpToPx
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.system.BannerConfigData

/** Banners one under another, each its image; a tap hands the banner to the click listener. */
class BannerView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Null until set; taps do nothing until then.
     */
    private var listener: ((BannerConfigData) -> Unit)? = null

    init {
        orientation = VERTICAL
    }

    fun setData(banners: List<BannerConfigData>) {
        // Drops the previous banners so repeated calls do not stack them.
        removeAllViews()
        banners.forEach { banner ->
            addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setOnClickListener { listener?.invoke(banner) }
                GlideUtil.loadImage(context, banner.imageUrl, this)
            }, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(96)).apply { bottomMargin = dpToPx(8) })
        }
    }

    fun setOnBannerClickListener(listener: (BannerConfigData) -> Unit) {
        this.listener = listener
    }
}
