// Stand-in for the cssky ad adapter SDK: result of AdManager.init.
package com.cssky.adadapter.listener

interface AdSdkInitCallback {
    fun onAdInitSuccess()
    fun onAdInitFail(code: Int, msg: String?)
}
