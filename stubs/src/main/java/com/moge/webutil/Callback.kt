// Stand-in for the moge web-ad SDK: result of WebAdSDK.init.
package com.moge.webutil

open class Callback {
    open fun onSuccess() {}

    open fun onError(ex: Exception) {}
}
