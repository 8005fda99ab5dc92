package com.melrano.count.common.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.google.gson.JsonParser
import com.melrano.count.App
import com.melrano.count.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.MediaType.Companion.toMediaType
import java.io.File
import java.util.UUID

/**
 * Image uploads to the object storage at the setting qiniu_upload_url: the bytes go up under a new
 * key and the storage answers `{key, url}`, the address the image is then shown from.
 */
object QiniuUploader {

    private const val MAX_IMAGE_BYTES = 5L * 1024 * 1024
    private val client by lazy { OkHttpClient() }

    /** Whether the picked image holds at most 5MB (and something). */
    fun isImageSizeValid(ctx: Context, uri: Uri): Boolean {
        val size = ctx.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        } ?: runCatching { ctx.contentResolver.openInputStream(uri)?.use { it.readNBytes((MAX_IMAGE_BYTES + 1).toInt()).size.toLong() } }.getOrNull() ?: 0L
        return size in 1..MAX_IMAGE_BYTES
    }

    /** A copy of the picked image in the cache, ready to upload; null when it cannot be read. */
    fun prepareUploadFile(ctx: Context, uri: Uri): File? = try {
        val file = File(ctx.cacheDir, "upload_${System.currentTimeMillis()}")
        ctx.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }?.let { file }
    } catch (e: Exception) {
        LogUtil.e("QiniuUploader", "prepareUploadFile -> ${e.message}")
        null
    }

    /** Uploads [file] and returns its address; throws when the storage refuses it. */
    suspend fun upload(file: File): String = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(App.getInstance().getString(R.string.qiniu_upload_url))
            .header("key", "avatar/${UUID.randomUUID()}")
            .post(file.asRequestBody("application/octet-stream".toMediaType())).build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IllegalStateException("上传失败(${response.code})")
            JsonParser.parseString(text).asJsonObject["url"].asString
        }
    }
}
