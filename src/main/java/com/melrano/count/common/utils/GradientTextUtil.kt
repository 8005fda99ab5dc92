package com.melrano.count.common.utils

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.widget.TextView

/** Paints a text view's glyphs with a colour gradient. */
object GradientTextUtil {

    /** Pink to rose, left to right across the current text. */
    fun applyPinkGradient(tv: TextView) {
        val width = tv.paint.measureText(tv.text.toString()).coerceAtLeast(1f)
        tv.paint.shader = LinearGradient(0f, 0f, width, 0f, Color.parseColor("#FF8FC7"), Color.parseColor("#FF3D7F"), Shader.TileMode.CLAMP)
        tv.invalidate()
    }
}
