/*
 * Supplies the love record card dialog's listener, whose only callback, showNativeAdView, does
 * nothing.
 */
package com.melrano.count.ui.activity.chat

import android.widget.FrameLayout
import com.melrano.count.ui.dialog.chat.LoveRecordCardDialog

class MainChatActivityShowLoveRecordCardListener : LoveRecordCardDialog.TipListener {

    override fun showNativeAdView(nativeAdView: FrameLayout?) {

    }
}
