/*
 * Full-screen dialog that puts a blurred snapshot of the Activity behind it as the background of
 * its content, and falls back to a translucent black fill when a step fails. Once the dialog
 * starts, it captures the host window, shrinks the image, blurs it with RenderScript and sets the
 * result as the background. Sure reports through sure and then dismisses, back only dismisses, and
 * every dismissal reports close.
 */
package com.melrano.count.ui.dialog.home

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.View
import android.widget.ImageView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager

class HomeMaskLayerDialog(var ctx: Context) : Dialog(ctx, R.style.FullScreenDialog) {
    private var sure: ImageView? = null
    private var back: ImageView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_home_mask_layer)

        FontManager.applyFontByTag(window?.decorView)

        back = findViewById(R.id.back)
        sure = findViewById(R.id.sure)
        init()
    }
    /**
     * Posting delays the capture until the decor view has been laid out, so its width and height
     * are set and not zero.
     */
    override fun onStart() {
        super.onStart()
        window?.decorView?.post {
            applyBlurToContent()
        }
    }
    private fun applyBlurToContent() {
        // Only an Activity context gives a window to capture. Another context type, a missing
        // decor view, a zero size or a failed bitmap allocation all end in the plain dim.
        val activity = ctx as? Activity
        if (activity == null) {
            applyFallbackDim()
            return
        }
        val decorView = activity.window?.decorView ?: run {
            applyFallbackDim()
            return
        }
        val width = decorView.width
        val height = decorView.height
        if (width <= 0 || height <= 0) {
            applyFallbackDim()
            return
        }
        val bitmap = createBitmapSafe(width, height) ?: run {
            applyFallbackDim()
            return
        }
        decorView.draw(Canvas(bitmap))
        // Shrinks each side to a quarter, which leaves one sixteenth of the pixels to blur. For
        // example, 1080x2400 becomes 270x600 before blurring.
        val scaled = Bitmap.createScaledBitmap(bitmap, width / 4, height / 4, true)
        bitmap.recycle()

        val blurred = renderScriptBlur(scaled)
        scaled.recycle()
        if (blurred != null) {
            val contentView = findViewById<View>(android.R.id.content)
            contentView?.background = BitmapDrawable(ctx.resources, blurred)
        } else {
            applyFallbackDim()
        }
    }
    private fun applyFallbackDim() {
        val contentView = findViewById<View>(android.R.id.content)
        // An alpha of 150 out of 255 gives about 59% black over the host screen.
        contentView?.setBackgroundColor(Color.argb(150, 0, 0, 0))
    }
    /**
     * If the full-color bitmap runs out of memory, it tries again with RGB_565, which uses two
     * bytes per pixel instead of four. It returns null if both attempts fail.
     */
    private fun createBitmapSafe(w: Int, h: Int): Bitmap? {
        return try {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            try {
                Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            } catch (e2: OutOfMemoryError) {
                null
            }
        }
    }
    /**
     * Blurs with the RenderScript intrinsic at radius 25, the largest radius it accepts, and
     * copies the result into a new ARGB_8888 bitmap of the input's size. Any exception is printed
     * and gives null, so the caller dims instead.
     */
    private fun renderScriptBlur(bitmap: Bitmap): Bitmap? {
        val activity = ctx as? Activity ?: return null
        return try {
            val rs = RenderScript.create(activity)
            val input = Allocation.createFromBitmap(rs, bitmap)
            val output = Allocation.createTyped(rs, input.type)
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(25f)
            script.setInput(input)
            script.forEach(output)
            val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            output.copyTo(result)
            input.destroy()
            output.destroy()
            script.destroy()
            rs.destroy()
            result
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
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
