/*
 * Collects a new form of address from an EditText and hands it to TipListener.sure, refusing empty
 * input with a toast. The listener also receives the ad container in onCreate and a close notice
 * on every dismiss, so it must be set before the dialog is shown.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.cssky.splash.util.ToastUtils
import com.melrano.count.R

class ChangeAppellationDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun sure(nicknameStr: String?)
        fun showNativeAdView(nativeAdView: FrameLayout?)
        fun close()
    }

    var tipListener: TipListener? = null

    var nickname: EditText? = null
    var back: TextView? = null
    var sure: TextView? = null
    var nativeAdView: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_appellation)
        nickname = findViewById(R.id.nickname)
        back = findViewById(R.id.back)
        sure = findViewById(R.id.sure)
        nativeAdView = findViewById(R.id.nativeAdView)
        init()

    }

    private fun init() {
        tipListener?.showNativeAdView(nativeAdView)
        back?.setOnClickListener {
            dismiss()
        }

        sure?.setOnClickListener {
            // Empty text shows a prompt and returns without calling sure; whitespace-only text is
            // not empty and passes.
            if (TextUtils.isEmpty(nickname?.text.toString())) {
                ToastUtils.showMessage(context, "请输入称呼")
                return@setOnClickListener
            }
            // The dialog is not dismissed here after a valid entry.
            tipListener?.sure(nickname?.text.toString())
        }
    }

    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }

}
