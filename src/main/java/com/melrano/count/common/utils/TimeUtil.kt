package com.melrano.count.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 时间格式化 */
object TimeUtil {

    private const val FULL = "yyyy-MM-dd HH:mm:ss"

    /**
     * A backend time (epoch milliseconds, ISO "yyyy-MM-ddTHH:mm:ss[.SSS]" or [FULL]) as [FULL];
     * throws on null or any other text.
     */
    fun formatToFullDateTime(time: String?): String {
        val text = time!!.trim()
        val date = text.toLongOrNull()?.let { Date(it) }
            ?: SimpleDateFormat(FULL, Locale.CHINA).parse(text.replace('T', ' ').take(FULL.length))!!
        return SimpleDateFormat(FULL, Locale.CHINA).format(date)
    }
}
