// Stand-in for Material's AppBarLayout, which no reachable registry serves: SmartRefreshLayout links
// it when it looks for an app bar to follow. Only its offset listeners.
package com.google.android.material.appbar

import android.content.Context
import android.widget.LinearLayout

class AppBarLayout(context: Context) : LinearLayout(context) {

    interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    private val listeners = ArrayList<OnOffsetChangedListener>()

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners += listener
    }

    override fun offsetTopAndBottom(offset: Int) {
        super.offsetTopAndBottom(offset)
        listeners.forEach { it.onOffsetChanged(this, top) }
    }
}
