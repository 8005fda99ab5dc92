/*
 * Tagged and untagged overloads for debug, error and warning logs.
 */
package com.melrano.count.common.utils

import android.util.Log

/** Thin wrapper over android.util.Log; calls without a tag use [TAG]. */
object LogUtil {
    private const val TAG = "Melrano"

    fun d(msg: String) = d(TAG, msg)
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun e(msg: String) = e(TAG, msg)
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    /**
     * This error overload with a throwable has no untagged form, so callers must give a tag.
     */
    fun e(tag: String, msg: String, tr: Throwable) {
        Log.e(tag, msg, tr)
    }

    fun w(msg: String) = w(TAG, msg)
    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }
}
