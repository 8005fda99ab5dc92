/*
 * Serves an in-memory byte array to media players as a MediaDataSource, copying each requested
 * range straight out of the array.
 */
package com.melrano.count.ui.dialog.square

import android.media.MediaDataSource

/**
 * 基于内存字节数组的数据源
 */
internal class ByteArrayMediaDataSource(private val data: ByteArray) : MediaDataSource() {
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position < 0 || position >= data.size) {
            return -1
        }
        // Reads are clipped at the array end: with 10 bytes, position 8 and size 5, only 2 bytes
        // are copied.
        val bytesToRead = Math.min(size.toLong(), data.size - position).toInt()
        System.arraycopy(data, position.toInt(), buffer, offset, bytesToRead)
        return bytesToRead
    }

    override fun getSize(): Long {
        return data.size.toLong()
    }

    override fun close() {
        // 数据在内存中，不需要任何关闭操作
    }
}
