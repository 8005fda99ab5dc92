package com.melrano.count.manage

import android.app.Activity
import android.content.Intent
import com.melrano.count.common.utils.ToastUtil

/**
 * Opens an in-app link of an announcement or banner: [jump]'s url is an intent URI
 * ("intent:#Intent;component=…;end") or an address, opened inside this app.
 */
object AnnouncementJumpManage {
    fun jump(activity: Activity, url: String) {
        try {
            activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME).setPackage(activity.packageName))
        } catch (e: Exception) {
            ToastUtil.showMessage("暂不支持该跳转")
        }
    }
}
