package com.melrano.count.common.utils

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.melrano.count.R
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * Fonts too large to ship in the app: they are downloaded once from the backend into
 * filesDir/fonts/ and applied from there.
 */
object RemoteFontManager {
    private const val TAG = "RemoteFontManager"
    private val FONTS = listOf("source_han_serif_cn_heavy.otf")

    /** Downloads every missing font. Blocking: call it off the main thread. */
    fun preloadAll(context: Context) {
        val dir = File(context.filesDir, "fonts").apply { mkdirs() }
        val client = OkHttpClient()
        for (name in FONTS) {
            val target = File(dir, name)
            if (target.exists()) continue
            val url = context.getString(R.string.base_url) + "fonts/" + name
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        LogUtil.w(TAG, "download $name failed: HTTP ${resp.code}")
                        return@use
                    }
                    // A temp file plus rename, so a broken download never looks like a font.
                    val tmp = File(dir, "$name.tmp")
                    tmp.outputStream().use { resp.body!!.byteStream().copyTo(it) }
                    tmp.renameTo(target)
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "download $name failed", e)
            }
        }
    }

    /** Sets the downloaded font [name] on [textView]; leaves the view as it is if not downloaded. */
    fun applyFont(textView: TextView, name: String) {
        val file = File(textView.context.filesDir, "fonts/$name")
        if (file.exists()) textView.typeface = Typeface.createFromFile(file)
    }
}
