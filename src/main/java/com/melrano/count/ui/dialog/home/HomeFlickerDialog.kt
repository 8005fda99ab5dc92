/*
 * Full-screen dialog that offers three image choices and a back image. Each choice reports a fixed
 * code through sure and then dismisses, so the listener gets sure before close. Back only
 * dismisses, so the listener gets close alone.
 */
package com.melrano.count.ui.dialog.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import com.melrano.count.R

class HomeFlickerDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    private var scene: ImageView? = null
    private var halloffame: ImageView? = null
    private var rank: ImageView? = null
    private var back: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_flicker)
        scene = findViewById(R.id.scene)
        halloffame = findViewById(R.id.halloffame)
        rank = findViewById(R.id.rank)
        back = findViewById(R.id.back)
        init()
    }
    /**
     * The codes are 0 for scene, 1 for halloffame and 2 for rank. A view missing from the layout
     * stays null and gets no click listener.
     */
    private fun init() {
        scene?.setOnClickListener {
            tipListener?.sure(0)
            dismiss()
        }
        halloffame?.setOnClickListener {
            tipListener?.sure(1)
            dismiss()
        }
        rank?.setOnClickListener {
            tipListener?.sure(2)
            dismiss()
        }
        back?.setOnClickListener { dismiss() }
    }
    interface TipListener {
        fun sure(type: Int?)
        fun close()
    }
    override fun dismiss() {
        super.dismiss()
        tipListener?.close()
    }
    var tipListener: TipListener? = null
}
