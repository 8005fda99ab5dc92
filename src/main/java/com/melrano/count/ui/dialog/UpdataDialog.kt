/*
 * Shows a centered, full-width dialog with a message and two buttons that only forward clicks to
 * an UpdataClickListener. The views are bound in onCreate before the listeners are attached. The
 * listener must be set before the buttons are tapped, or the taps are ignored.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.melrano.count.R

/**
 * A null msg leaves the content text empty.
 */
class UpdataDialog(context: Context, var msg: String?) : Dialog(context, R.style.UpdataDialog) {

    var updataClickListener: UpdataClickListener? = null
    private lateinit var content: TextView
    private lateinit var sure: TextView
    private lateinit var cancel: TextView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_updata)
        // Width fills the screen and height wraps the content; these are set after setContentView
        // so the window uses these sizes.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)
        initViews()
        // Must come after initViews, because the lateinit buttons are unassigned until then.
        initListeners()
    }

    private fun initViews() {
        content = findViewById(R.id.content)
        sure = findViewById(R.id.sure)
        cancel = findViewById(R.id.cancel)
        progressBar = findViewById(R.id.progressBar)
        progressText = findViewById(R.id.progressText)
        content.text = msg
    }

    private fun initListeners() {
        // Neither button dismisses the dialog here; the listener decides whether it closes.
        sure.setOnClickListener { updataClickListener?.onClick() }
        cancel.setOnClickListener { updataClickListener?.onClose() }
    }

    interface UpdataClickListener {
        fun onClick()
        fun onClose()
    }
}
