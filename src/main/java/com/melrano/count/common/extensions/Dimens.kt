package com.melrano.count.common.extensions

import android.content.res.Resources

/** [dp] in pixels of this screen, rounded. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
