/*
 * Renders a generated love record: title, summary, one inflated image item per picture loaded
 * through GlideUtil, and one row per index with a label, a percent text and a weighted bar fill.
 * The host can fill the native ad slot through tipListener, which has to be set before the dialog
 * is first shown.
 */
package com.melrano.count.ui.dialog.chat

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.melrano.count.R
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.databinding.ItemLoveRecordImageBinding
import com.melrano.count.databinding.ItemLoveRecordIndexRowBinding

/** The generated love record: title, summary, its pictures and a bar per love index. */
class LoveRecordCardDialog(context: Context, private val data: LoveRecordGenerateData) : Dialog(context, R.style.FullScreenDialog) {

    interface TipListener {
        fun showNativeAdView(nativeAdView: FrameLayout?)
    }

    var tipListener: TipListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_love_record)
        findViewById<TextView>(R.id.title).text = data.title
        findViewById<TextView>(R.id.summary).text = data.summary
        val inflater = LayoutInflater.from(context)
        val images = findViewById<LinearLayout>(R.id.images)
        // Inflating with attachToParent true appends each image item to the images container in
        // list order; a null list adds nothing.
        data.images.orEmpty().forEach { GlideUtil.loadImage(context, it, ItemLoveRecordImageBinding.inflate(inflater, images, true).img) }
        val indexes = findViewById<LinearLayout>(R.id.indexes)
        data.indexes.orEmpty().forEach {
            val row = ItemLoveRecordIndexRowBinding.inflate(inflater, indexes, true)
            row.labelText.text = it.label
            // The text shows the raw percent, while the bar weight set after it is clamped to
            // 1..100, so 0 reads "0%" with weight 1 and 130 reads "130%" with weight 100.
            row.percentText.text = "${it.percent}%"
            (row.barFill.layoutParams as LinearLayout.LayoutParams).weight = it.percent.coerceIn(1, 100).toFloat()
        }
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        tipListener?.showNativeAdView(findViewById(R.id.nativeAdView))
    }
}
