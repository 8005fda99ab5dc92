package com.melrano.count.common.utils

import android.os.Handler
import android.os.Looper

/** Handler of the main looper, shared app-wide. */
@get:JvmName("mainHandlerInstance")
val mainHandler = Handler(Looper.getMainLooper())

/** The same handler as [mainHandler]. */
fun getMainHandler(): Handler = mainHandler
