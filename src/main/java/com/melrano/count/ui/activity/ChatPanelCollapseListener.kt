/*
 * When a collapse animation ends, turns the fold button back to 0 degrees over 200 ms.
 */
package com.melrano.count.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

// 收起动画监听器
class ChatPanelCollapseListener(private val foldBtn: View):AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        foldBtn.animate().rotation(0f).setDuration(200).start()
    }
}
