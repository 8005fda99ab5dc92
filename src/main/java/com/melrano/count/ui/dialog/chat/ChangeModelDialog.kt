/*
 * Shows three model options, with the current one at full opacity and the rest dimmed. Tapping any
 * option reports its 1-based number without dismissing the dialog.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melrano.count.R

/** The role's chat models 1..3, [current] marked; a pick goes to [onPick]. */
class ChangeModelDialog(context: Context, private val current: Int, private val onPick: (Int) -> Unit) :
    Dialog(context, R.style.FullScreenDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_change_model)
        listOf(R.id.model1, R.id.model2, R.id.model3).forEachIndexed { i, id ->
            findViewById<TextView>(id).apply {
                // Index i maps to model i+1, so a current of 2 lights the second view; a current
                // outside 1..3 leaves all three dimmed.
                alpha = if (i + 1 == current) 1f else 0.5f
                setOnClickListener { onPick(i + 1) }
            }
        }
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }
}
