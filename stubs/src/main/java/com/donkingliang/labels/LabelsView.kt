// Stand-in for the donkingliang LabelsView library: a column of multi-select text labels.
package com.donkingliang.labels

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class LabelsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: OnLabelClickListener? = null

    init {
        orientation = VERTICAL
    }

    /** Positions of the selected labels, in ascending order. */
    val selectLabels: List<Int>
        get() = (0 until childCount).filter { getChildAt(it).isSelected }

    /** Replaces all labels; none is selected afterwards. A click toggles a label, then notifies. */
    fun setLabels(labels: List<String>) {
        removeAllViews()
        labels.forEachIndexed { position, label ->
            addView(TextView(context).apply {
                text = label
                setPadding(24, 12, 24, 12)
                mark(this, false)
                setOnClickListener {
                    mark(this, !isSelected)
                    listener?.onLabelClick(this, label, position)
                }
            })
        }
    }

    /** Selects exactly the given positions. */
    fun setSelects(positions: List<Int>) {
        for (i in 0 until childCount) mark(getChildAt(i), i in positions)
    }

    fun setOnLabelClickListener(l: OnLabelClickListener) {
        listener = l
    }

    private fun mark(view: View, selected: Boolean) {
        view.isSelected = selected
        view.setBackgroundColor(if (selected) 0xFFFFC1D6.toInt() else 0xFFEEEEEE.toInt())
    }

    fun interface OnLabelClickListener {
        fun onLabelClick(label: TextView, data: Any, position: Int)
    }
}
