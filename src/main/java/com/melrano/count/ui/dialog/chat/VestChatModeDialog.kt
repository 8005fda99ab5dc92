/*
 * Keeps a working mode while options are tapped and reports it only when save is pressed; close
 * dismisses without reporting the choice.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.melrano.count.App
import com.melrano.count.R

/**
 * Picks the chat mode: 1 free, 2 coins past the free count ([coinCost] each), 3 members only. A
 * non-member picking 3 gets vipLocked instead.
 */
class VestChatModeDialog(context: Context, private var mode: Int, private val coinCost: Int) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun vipLocked()
        fun save(mode: Int)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_vest_chat_mode)
        val options = listOf<TextView>(findViewById(R.id.mode1), findViewById(R.id.mode2), findViewById(R.id.mode3))
        // The second option's label is the chat_vest_mode_2 string formatted with coinCost.
        options[1].text = context.getString(R.string.chat_vest_mode_2, coinCost)
        // Marks only the option at index mode-1, with selected state and full alpha, and dims the
        // rest.
        fun mark() = options.forEachIndexed { i, v -> v.isSelected = i + 1 == mode; v.alpha = if (i + 1 == mode) 1f else 0.5f }
        options.forEachIndexed { i, v ->
            v.setOnClickListener {
                // The VIP check runs on every tap, so a non-member tapping option 3 keeps the old
                // mode: from mode 1, mode stays 1 and only vipLocked fires.
                if (i == 2 && !App.isVIP()) tipListener?.vipLocked() else { mode = i + 1; mark() }
            }
        }
        mark()
        // Save reports the mode but does not dismiss the dialog itself.
        findViewById<View>(R.id.save).setOnClickListener { tipListener?.save(mode) }
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
    }
}
