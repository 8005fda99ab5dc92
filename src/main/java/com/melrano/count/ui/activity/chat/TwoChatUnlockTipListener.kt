/*
 * Handles the unlock dialog's actions in the two-role chat scene, using type to choose between
 * opening the VIP page, showing a reward ad, or showing interstitial and native ads through
 * AdShowManager. Each handler reads the activity's view models, loading dialog and scene data when
 * it runs. A reward ad's outcome is logged as a completion or failure behaviour event when the ad
 * closes. A failed reward also offers the new-user gift dialog.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.manage.NewUserGiftManage
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.dialog.ChatUnlockDialog

/**
 * The two-role scene's unlock dialog actions (ChatUnlockTipListener is the three-role one's).
 * type picks the behaviour: 1 opens the VIP page and 0 offers a reward ad; any other value makes
 * button1 do nothing.
 */
class TwoChatUnlockTipListener(private val type: Int, private val activity: TwoChatActivity, private val adGroupId: String) : ChatUnlockDialog.TipListener {
    override fun button1() {
        if (type == 1) {
            activity.startActivity(Intent(activity, VipNewActivity::class.java))
        } else if (type == 0) {
            // Shows a reward ad for the AI_AGAIN_UNLOCK trigger with reward type 1. onResult
            // records the unlock against the first chat's aiId: with no sceneData, or with an
            // empty chats list, the id sent is an empty string.
            AdShowManager.showRewardAd(
                activity,
                object : RewardAdStateDelegate(activity.adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, adGroupId, false, 1, loadingDialog = activity.loadingDialog,
                    onResult = {
                        activity.viewModel.contentAiAdUnlockDetailAdd(activity.sceneData?.chats?.firstOrNull()?.aiId?.toString() ?: "", "continue", adGroupId, "continue_double")
                    }
                ) {

                    // The base close handling runs first, and the event logged then depends on
                    // whether the reward arrived. Only the failure branch also tries the new-user
                    // gift dialog, with source ad_fail_chat.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (isRewardArrived()) {
                            activity.viewModel.behaviorAdd(
                                BehaviorTrigger.AI_RENEW_ADS_DIALOG_COMPLETE.value,
                                "other",
                                "other",
                                "续费解锁弹窗",
                                "解锁视频完成",
                                "",
                                "",
                                "首页",
                                ""
                            )
                        } else {
                            activity.viewModel.behaviorAdd(
                                BehaviorTrigger.AI_RENEW_ADS_DIALOG_FAIL.value,
                                "other",
                                "other",
                                "续费解锁弹窗",
                                "解锁失败",
                                "",
                                "",
                                "首页",
                                ""
                            )
                            NewUserGiftManage.showGiftDialogIfPurchasable(activity, "ad_fail_chat")
                        }
                    }
                },
                false
            )
        }
    }

    /**
     * The second button opens the currency purchase dialog for every type.
     */
    override fun button2() {
        activity.showPurchaseCurrencyialog()
    }

    override fun close() {
        when (type) {
            // For type 0, a non-VIP user gets the VIP dialog instead of an ad. A VIP user gets the
            // same interstitial as the other types.
            0 -> {
                if (!App.isVIP()) {
                    activity.showVipDialogAfterUnlockClose()
                } else {
                    AdShowManager.showIntersAd(
                        activity,
                        object : IntersAdStateDelegate(
                            activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, startTimer = true
                        ) {

                        },
                        App.isVIP()
                    )
                }
            }

            else -> {
                AdShowManager.showIntersAd(
                    activity,
                    object : IntersAdStateDelegate(
                        activity.adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, startTimer = true
                    ) {

                    },
                    App.isVIP()
                )
            }
        }
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // nativeAdView must not be null, because the !! throws NullPointerException before any ad
        // is requested.
        AdShowManager.showNativeAd(activity, nativeAdView!!, object : NativeAdStateDelegate(activity.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value) {

        }, App.isVIP())
    }
}
