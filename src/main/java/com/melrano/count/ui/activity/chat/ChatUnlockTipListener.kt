/*
 * Listener for ChatUnlockDialog in ThereChatActivity, where type picks what the first button and
 * close do. For type 1 the first button opens VipNewActivity. For type 0 it shows a reward ad
 * through ChatUnlockRewardDelegate, and the ad's result callback records an unlock detail for the
 * scene's first three chats. The second button opens the currency purchase dialog. The native slot
 * gets a native ad through ChatUnlockNativeAdDelegate.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ChatUnlockDialog

internal class ChatUnlockTipListener(
    private val type: Int,
    private val activity: ThereChatActivity,
    private val adGroupId: String
) : ChatUnlockDialog.TipListener {
    override fun button1() {
        // Any type other than 0 or 1 makes this button do nothing.
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        } else if (type == 0) {
            // 续费解锁-再续费
            AdShowManager.showRewardAd(
                activity,
                ChatUnlockRewardDelegate(
                    adGroupId = adGroupId,
                    activity = activity,
                    adsViewModel = activity.adsViewModel,
                    trigger = AdTrigger.AI_AGAIN_UNLOCK.value,
                    loadingDialog = activity.loadingDialog,
                    {
                        // The callback ignores its Boolean, so this detail is recorded whatever it
                        // reports. The ids of the three chats are joined with commas, and a
                        // missing one becomes empty: a single chat with aiId "a" gives "a,,".
                        activity.viewModel.contentAiAdUnlockDetailAdd(
                            "${(activity.sceneData?.chats?.getOrNull(0)?.aiId ?: "")},${(activity.sceneData?.chats?.getOrNull(1)?.aiId ?: "")},${(activity.sceneData?.chats?.getOrNull(2)?.aiId ?: "")}",
                            "continue",
                            adGroupId,
                            "continue_triple"
                        )
                    }
                ),
                false
            )
        }
    }

    override fun button2() {
        // This ignores type, so every dialog variant opens the same purchase dialog.
        activity.showPurchaseCurrencyialog()
    }

    override fun close() {
        // Only type 0 with a non-VIP user gets the VIP dialog. Type 1, or a VIP user, gets the
        // interstitial, and App.isVIP() is passed on to AdShowManager in that case too.
        if (type == 0 && !App.isVIP()) {
            activity.showVipDialogAfterUnlockClose()
        } else {
            AdShowManager.showIntersAd(
                activity,
                ChatUnlockCloseAdDelegate(
                    activity.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                ),
                App.isVIP()
            )
        }
    }

    /**
     * The dialog must pass a non-null view, because the !! throws NullPointerException on null.
     */
    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // 视频解锁弹窗底部原生
        AdShowManager.showNativeAd(
            activity,
            nativeAdView!!,
            ChatUnlockNativeAdDelegate(
                activity.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ),
            App.isVIP()
        )
    }
}
