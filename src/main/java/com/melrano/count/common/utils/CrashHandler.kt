package com.melrano.count.common.utils

import android.app.Application
import android.os.Build
import org.json.JSONObject

/**
 * Default uncaught-exception handler of the app: it reports every crash through the callback set
 * by [setCrashReportCallback], then hands the exception to the handler it replaced.
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    /** What is known about one crash. */
    class CrashInfo(val exceptionName: String?, val stackTrace: String, val appInfo: Map<String, String>) {
        fun toJsonString(): String = JSONObject()
            .put("exceptionName", exceptionName)
            .put("stackTrace", stackTrace)
            .put("appInfo", JSONObject(appInfo))
            .toString()
    }

    private lateinit var app: Application
    private var previous: Thread.UncaughtExceptionHandler? = null
    private var callback: ((CrashInfo) -> Unit)? = null

    /** Installs this handler as the default one, keeping the previous default (not itself, on a second init). */
    fun init(app: Application) {
        this.app = app
        previous = Thread.getDefaultUncaughtExceptionHandler().takeIf { it !== this }
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    fun setCrashReportCallback(callback: (CrashInfo) -> Unit) {
        this.callback = callback
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        try {
            callback?.invoke(CrashInfo(e.javaClass.name, e.stackTraceToString(), appInfo()))
        } finally {
            previous?.uncaughtException(t, e)
        }
    }

    private fun appInfo(): Map<String, String> {
        val pi = app.packageManager.getPackageInfo(app.packageName, 0)
        return mapOf(
            "versionName" to (pi.versionName ?: ""),
            "versionCode" to pi.longVersionCode.toString(),
            "package" to app.packageName,
            "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
            "sdk" to Build.VERSION.SDK_INT.toString()
        )
    }

    companion object {
        private val instance = CrashHandler()

        fun getInstance(): CrashHandler = instance
    }
}
