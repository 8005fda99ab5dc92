/*
 * Types fullText into the greeting view one more character per run and rescheduling itself every
 * 60 ms. It calls onFinished 500 ms after the last character, and the shared typedCount holds how
 * many characters are shown.
 */
package com.melrano.count.ui.activity.harem

import kotlin.jvm.internal.Ref

/**
 * 打字机 Runnable：逐字追加文字并触发滚动，打满后延迟收口回调。
 */
class TypewriterRunnable(
    private val typedCount: Ref.IntRef,
    private val activity: HaremGameListActivity,
    private val fullText: String,
    private val onFinished: () -> Unit
) : Runnable {
    override fun run() {
        typedCount.element++
        activity.binding.tvGreeting.text = fullText.substring(0, typedCount.element.coerceAtMost(fullText.length))
        activity.binding.tvGreeting.post { activity.scrollGreetingToBottom() }
        if (typedCount.element >= fullText.length) {
            activity.uiHandler.postDelayed({ onFinished() }, 500)
        } else {
            activity.uiHandler.postDelayed(this, 60)
        }
    }
}
