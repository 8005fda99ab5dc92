/*
 * When an expand animation ends, sets the root container to full width and content height, then
 * turns the fold button to 180 degrees over 200 ms.
 */
package com.melrano.count.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

// 展开动画监听器
class ChatPanelExpandListener(private val root: FrameLayout, private val foldBtn: View) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        root.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        root.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Without this, the changed layout params are not applied.
        root.requestLayout()
        foldBtn.animate().rotation(180f).setDuration(200).start()
    }
}
