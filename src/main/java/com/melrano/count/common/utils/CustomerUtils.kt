/*
 * Opens the customer page in whatever app handles the link.
 */
package com.melrano.count.common.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.melrano.count.App
import com.melrano.count.R

/** 在线客服：在浏览器里打开后端的客服页（base_url 下的 customer），带上用户 uid。 */
object CustomerUtils {

    fun onLineCustomer(activity: Activity) {
        // A missing uid becomes empty, leaving customer?uid= with no value.
        val url = activity.getString(R.string.base_url) + "customer?uid=" + Uri.encode(App.userInfo.uid.orEmpty())
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // With no app to view the link, a toast replaces the crash.
            ToastUtil.showMessage("无法打开客服页面")
        }
    }
}
