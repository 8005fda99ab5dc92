/*
 * Presents a bottom-anchored choice between two scopes, role and global, and keeps the current
 * choice in scopeType. Every tap redraws both options from that choice. Pressing confirm passes
 * the chosen constant to onConfirm. The choice starts as role and is not reset between shows of
 * the same instance.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager

class BubbleScopeDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {

    var onConfirm: ((String) -> Unit)? = null

    private var scopeType: String = SCOPE_ROLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bubble_scope)
        // Full width and content height, pinned to the bottom, with a transparent window
        // background so only the layout's own shape shows.
        window?.let { dialogWindow ->
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
        }
        FontManager.applyFont(findViewById<TextView>(R.id.tv_confirm), 1)
        // Drawn once before any tap so the current choice is visible immediately.
        refreshOptions()
        findViewById<View>(R.id.option_role).setOnClickListener {
            scopeType = SCOPE_ROLE
            refreshOptions()
        }
        findViewById<View>(R.id.option_global).setOnClickListener {
            scopeType = SCOPE_GLOBAL
            refreshOptions()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The callback receives only SCOPE_ROLE or SCOPE_GLOBAL, because those are the only
            // values ever assigned.
            onConfirm?.invoke(scopeType)
            dismiss()
        }
    }

    /**
     * Exactly one border and one check mark are visible at a time. Each check view has both its
     * image and its background reset, because the selected look uses an image and the unselected
     * look uses a background. Leaving either one in place would stack the two.
     */
    private fun refreshOptions() {
        val selectedRole = scopeType == SCOPE_ROLE
        findViewById<View>(R.id.v_role_border).visibility = if (selectedRole) View.VISIBLE else View.GONE
        findViewById<View>(R.id.v_global_border).visibility = if (selectedRole) View.GONE else View.VISIBLE

        findViewById<ImageView>(R.id.iv_role_check).apply {
            if (selectedRole) {
                background = null
                setImageResource(R.drawable.ic_chat_bubble_check)
            } else {
                setImageDrawable(null)
                setBackgroundResource(R.drawable.bg_chat_bubble_circle_outline)
            }
        }

        findViewById<ImageView>(R.id.iv_global_check).apply {
            if (selectedRole) {
                setImageDrawable(null)
                setBackgroundResource(R.drawable.bg_chat_bubble_circle_outline)
            } else {
                background = null
                setImageResource(R.drawable.ic_chat_bubble_check)
            }
        }
    }

    companion object {
        const val SCOPE_ROLE = "ROLE"
        const val SCOPE_GLOBAL = "GLOBAL"
    }
}
