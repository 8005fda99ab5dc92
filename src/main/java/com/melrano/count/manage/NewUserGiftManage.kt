/*
 * Decides, in a coroutine tied to the activity's lifecycle, whether to offer the new-user gift. It
 * asks VestFirstChargeManager for the first-charge display state and shows TipDialog3 only when
 * the entry is shown, the pack is not yet purchased and the activity is still alive. Confirming
 * closes the dialog and opens VipNewActivity.
 */
package com.melrano.count.manage

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.TipDialog3
import kotlinx.coroutines.launch

/**
 * 新人礼包：首充礼包仍可购买时（未购买且入口展示）弹出，确认后进入会员页。
 */
object NewUserGiftManage {

    /** [source] tells where the offer came from, e.g. "ad_fail_chat" after a failed ad. */
    fun showGiftDialogIfPurchasable(activity: Activity, source: String) {
        // An activity that is not a LifecycleOwner gets no offer, because the coroutine needs its
        // lifecycleScope.
        val owner = activity as? LifecycleOwner ?: return
        owner.lifecycleScope.launch {
            val display = VestFirstChargeManager.display() ?: return@launch
            // isFinishing is checked after the suspend call because the activity may have closed
            // while the display state was loading.
            if (!display.showEntry || display.purchased || activity.isFinishing) return@launch
            LogUtil.d("NewUserGiftManage", "gift offer from $source")
            TipDialog3(activity, "新人专享礼包，限时特惠", "去看看", "新人礼包").apply {
                tipListener = object : TipDialog3.TipListener {
                    override fun confirm() {
                        dismiss()
                        activity.startActivity(Intent(activity, VipNewActivity::class.java))
                    }

                    // No native ad is placed in this dialog.
                    override fun showNativeAdView(nativeAdView: android.widget.FrameLayout?) {}
                }
            }.show()
        }
    }
}
