/*
 * Full-screen confirmation dialog with a sure image and a back image. Sure reports through sure
 * and then dismisses, so close always follows it. Back only dismisses, and every dismissal reports
 * close to the listener.
 */
package com.melrano.count.ui.dialog.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.melrano.count.R

class HomeSceneIntoDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    private var txt: TextView? = null
    private var sure: ImageView? = null
    private var back: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_scene_into)
        txt = findViewById(R.id.txt)
        sure = findViewById(R.id.sure)
        back = findViewById(R.id.back)
        init()
    }
    /**
     * Both click listeners are attached once, from onCreate. A view missing from the layout stays
     * null and gets no handler.
     */
    private fun init() {
        sure?.setOnClickListener {
            tipListener?.sure()
            dismiss()
        }
        back?.setOnClickListener { dismiss() }
    }
    interface TipListener {
        fun sure()
        fun close()
    }
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
    var tipListener: TipListener? = null
}
