package com.melrano.count.common.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** QR codes drawn with zxing's core. */
object QrCodeUtil {

    /** A [size]×[size] black-on-white QR code of [content]; null when it is blank or cannot be encoded. */
    fun createQrCode(content: String, size: Int): Bitmap? {
        if (content.isBlank() || size <= 0) return null
        return try {
            val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8"))
            val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
        } catch (e: Exception) {
            LogUtil.e("QrCodeUtil", "createQrCode -> ${e.message}")
            null
        }
    }
}
