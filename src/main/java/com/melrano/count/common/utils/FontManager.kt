package com.melrano.count.common.utils

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Sets the typeface style of text views. */
object FontManager {
    /**
     * [style] is a Typeface style (0 normal, 1 bold, 2 italic, 3 bold italic). A ViewGroup passes
     * it to every TextView inside it; null is ignored.
     */
    fun applyFont(view: View?, style: Int = 0) {
        when (view) {
            is TextView -> view.typeface = Typeface.create(Typeface.DEFAULT, style)
            is ViewGroup -> for (i in 0 until view.childCount) applyFont(view.getChildAt(i), style)
        }
    }

    /** Applies to each view under [root] whose tag is a style number, as layouts mark them. */
    fun applyFontByTag(root: View?) {
        (root?.tag as? String)?.toIntOrNull()?.let { applyFont(root, it) }
        if (root is ViewGroup) for (i in 0 until root.childCount) applyFontByTag(root.getChildAt(i))
    }
}
