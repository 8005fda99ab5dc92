/*
 * Handles the global unlock dialog's buttons for one UnlockSession. The ad button plays a rewarded
 * ad and completes the ad unlock step only on success. The coin button completes the coin step or
 * explains why it cannot. Closing without consumption clears the session from the activity. Both
 * unlock handlers ignore taps while the session is completing, and each tracks the click before
 * acting.
 */
package com.melrano.count.ui.activity.harem

import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.ui.dialog.GlobalUnlockDialog

/** 全局解锁底座弹窗监听器，承接广告解锁、心动币解锁和广告位展示。 */
class UnlockDialogListener(
    private val session: HaremGameListActivity.UnlockSession,
    private val activity: HaremGameListActivity,
    private val adOption: V5UnlockOptionData?,
    private val coinOption: V5UnlockOptionData?
) : GlobalUnlockDialog.TipListener {
    override fun close() {
        // consumed is read once, so both checks below use the same value.
        val consumed = session.consumed
        // 会话未被消费时才清空会话。
        if (!consumed) {
            session.dialog = null
            activity.unlockSession = null
        }
        // 枕边话解锁弹窗未解锁就关闭时展示插屏。
        if (!consumed && session.businessCode == V5UnlockPoint.HAREM_PILLOW_TALK_UNLOCK.code) {
            AdShowManager.showIntersAd(
                activity,
                object : IntersAdStateDelegate(
                    App.adsViewModel,
                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                    startTimer = true
                ) {}, App.isVIP
            )
        }
    }

    override fun lookAds(groupId: String) {
        // A missing ad option or an unlock already in progress ignores the tap.
        if (adOption == null || session.isCompleting) return
        activity.trackUnlock("unlock_ad_click", session, "userClick", "看广告解锁按钮点击")
        // The ad group comes from the session, not from the groupId argument.
        activity.playRewardAd(session.adGroupId) { success ->
            if (success) activity.completeUnlockStep(session, adOption)
        }
    }

    override fun payCoin() {
        val option = coinOption ?: return
        if (session.isCompleting) return
        activity.trackUnlock("unlock_coin_click", session, "userClick", "心动币解锁按钮点击")
        // When the option is disabled for a coin shortfall, the coin-short flow opens. Any other
        // reason only shows a toast.
        if (!option.enabled) {
            if (activity.isCoinShortReason(option.disabledReasonCode)) {
                activity.showCoinShort(session)
                return
            }
            ToastUtil.showMessage("当前无法使用该方式解锁")
            return
        }
        activity.completeUnlockStep(session, option)
    }

    override fun completeLookAds(groupId: String) {
        // 这里不做任何动作
    }

    override fun showNativeAdView(nativeAdView: FrameLayout?) {
        // Without a slot, no native ad is requested.
        nativeAdView ?: return
        AdShowManager.showNativeAd(
            activity,
            nativeAdView,
            object : NativeAdStateDelegate(
                App.adsViewModel,
                AdTrigger.AI_TIP_DIALOG_BOTTOM.value
            ) {},
            App.isVIP
        )
    }
}
