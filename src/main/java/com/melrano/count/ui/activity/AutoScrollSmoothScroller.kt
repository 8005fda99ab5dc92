/*
 * Slows the scroll that the RecyclerView smooth scroller uses and aligns its target item with the
 * list's top edge.
 */
package com.melrano.count.ui.activity

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

internal class AutoScrollSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START

    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        // The return value is milliseconds per pixel, so on a 400 dpi screen each pixel takes 0.25
        // ms and 1000 px take about 250 ms.
        return 100f / displayMetrics.densityDpi
    }
}
