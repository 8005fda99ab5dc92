/*
 * Handles the update dialog's close and download buttons for MainActivity. Closing reports the
 * sub-channel id to the view model; a forced update then finishes the activity instead of
 * dismissing the dialog.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.SystemUpdataData
import com.melrano.count.ui.dialog.UpdataDialog

class UpdataClickHandler(
    private val result: SystemUpdataData?,
    private val activity: MainActivity,
    private val updataDialog: UpdataDialog
) : UpdataDialog.UpdataClickListener {

    override fun onClose() {
        // With a null result nothing is reported, and the elvis branch below just dismisses the
        // dialog.
        result?.let { activity.viewModel.closeVersionUpdate(it.tksyVersionUpdateSubChannelId.toString()) }
        result?.let { data ->
            if (data.isForceUpdate) {
                activity.finish()

            } else {
                updataDialog.dismiss()
            }
        } ?: updataDialog.dismiss()

    }

    override fun onClick() {
        result?.let { data ->
            updataDialog.run {

                val downloadUrl = data.apkPath
                // Missing or malformed apk paths get a toast before any intent is built.
                if (downloadUrl.isNullOrEmpty() || !URLUtil.isValidUrl(downloadUrl)) {
                    ToastUtil.showMessage("下载地址无效")
                    return@run
                }

                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(downloadUrl)
                        )
                    )
                    // A forced update keeps the dialog open after launching; if no activity can
                    // open the URL, only a toast is shown.
                    if (!data.isForceUpdate)
                        dismiss()
                } catch (e: Exception) {
                    ToastUtil.showMessage("无法打开下载链接")
                }
            }


        }


    }
}
