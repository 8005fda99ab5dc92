// Stand-in for the moge web-ad SDK: init always succeeds and startWeb shows a blank page.
package com.moge.webutil

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.webkit.WebView

class WebAdSDK private constructor() {

    fun init(app: Application, config: WebAdConfig, cb: Callback) {
        Handler(Looper.getMainLooper()).post { cb.onSuccess() }
    }

    fun startWeb(webView: WebView) {
        webView.loadData("<html></html>", "text/html", "UTF-8")
    }

    companion object {
        private val instance = WebAdSDK()

        fun getInstance() = instance
    }
}
