package com.melrano.count.ui.dialog

import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.data.model.remote.unlock.V5UnlockOptionData
import com.melrano.count.ui.dialog.home.UnlockDialog
import com.melrano.count.viewmodel.harem.HaremViewModel

/**
 * One V5 unlock on [activity]: asks the backend how the resource may be unlocked, completes it at
 * once when it is free, else offers the ad and coin options in the global unlock dialog (ads alone
 * in the home unlock dialog) and completes it by the way the user picks. Coins that the backend
 * reports short refuse the unlock.
 * Only answers to this flow's own request count, so a replayed or foreign result is ignored.
 */
class V5UnlockFlow(
    private val activity: BaseActivity<*, *>,
    private val viewModel: HaremViewModel,
    owner: LifecycleOwner,
) {
    private class Request(
        val sceneCode: String, val aiId: Int?, val resourceId: String, val title: String, val desc: String,
        val adTrigger: String, val onAdNotFinished: (() -> Unit)?, val onUnlocked: (UnlockGrant) -> Unit,
    ) {
        var method = ""
    }

    /** The request waiting for a backend answer. */
    private var request: Request? = null

    /** The operation id of the last grant; empty until one arrives. */
    var lastOperationId: String = ""
        private set

    init {
        viewModel.v5UnlockOptionsResult.observe(owner) { options -> request?.takeIf { it.method.isEmpty() }?.let { offer(it, options) } }
        viewModel.v5UnlockCompleteResult.observe(owner) { grant ->
            val r = request?.takeIf { it.method.isNotEmpty() } ?: return@observe
            finish()
            lastOperationId = grant.operationId
            r.onUnlocked(grant)
        }
        viewModel.errorState.observe(owner) { msg ->
            val r = request ?: return@observe
            finish()
            ToastUtil.showMessage(msg)
            if (r.method == AD) r.onAdNotFinished?.invoke()
        }
    }

    fun isRunning(): Boolean = request != null

    /** Forgets the last grant and any request still waiting. */
    fun reset() {
        lastOperationId = ""
        finish()
    }

    fun unlock(
        sceneCode: String,
        aiId: Int?,
        resourceId: String,
        title: String,
        desc: String,
        adTrigger: String,
        onAdNotFinished: (() -> Unit)? = null,
        onUnlocked: (UnlockGrant) -> Unit,
    ) {
        if (isRunning()) return
        request = Request(sceneCode, aiId, resourceId, title, desc, adTrigger, onAdNotFinished, onUnlocked)
        activity.showLoadingDialog()
        viewModel.v5UnlockOptions(sceneCode, resourceId, aiId)
    }

    private fun offer(r: Request, options: List<V5UnlockOptionData>) {
        activity.dismissLoadingDialog()
        if (options.any { it.method == FREE && it.enabled }) return complete(r, FREE, null)
        val ad = options.firstOrNull { it.method == AD }
        val coin = options.firstOrNull { it.method == COIN }
        // The dialog stands alone until the user picks; no request waits meanwhile.
        request = null
        if (coin == null && ad != null) return offerAds(r, ad.adCount)
        activity.showGlobalUnlock(
            r.title, r.desc, ad?.adCount ?: 0, coin?.coinCost ?: 0, r.adTrigger,
            onPayCoin = {
                if (coin?.enabled == true) complete(r, COIN, null)
                else ToastUtil.showMessage(if (coin?.disabledReasonCode == COIN_NOT_ENOUGH) "心动币不足，无法解锁" else "当前无法使用该方式解锁")
            },
        ) { groupId -> complete(r, AD, groupId) }
    }

    /** Ads alone: the home unlock dialog counts them; closing it before the last one is an unfinished ad unlock. */
    private fun offerAds(r: Request, adCount: Int) {
        var done = false
        val dialog = UnlockDialog(activity, r.desc)
        dialog.setTipListener(object : UnlockDialog.TipListener {
            override fun sure(adGroupId: String, lookAdNum: Int) {
                AdShowManager.showRewardAd(activity, LookAdsRewardDelegate(App.adsViewModel, r.adTrigger, adGroupId, activity.loadingDialog) {
                    if (lookAdNum < adCount) return@LookAdsRewardDelegate dialog.addNum()
                    done = true
                    dialog.dismiss()
                    complete(r, AD, adGroupId)
                }, App.isVIP())
            }

            override fun close() {
                if (!done) r.onAdNotFinished?.invoke()
            }

            override fun loadNativeAd(nativeAdView: FrameLayout) = AdShowManager.showNativeAd(
                activity, nativeAdView, ShowNativeAdViewDelegate(App.adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP())
        })
        dialog.show()
    }

    private fun complete(r: Request, method: String, adGroupId: String?) {
        r.method = method
        request = r
        activity.showLoadingDialog()
        viewModel.v5UnlockComplete(r.sceneCode, r.resourceId, r.aiId, method, adGroupId)
    }

    private fun finish() {
        request = null
        activity.dismissLoadingDialog()
    }

    companion object {
        const val FREE = "FREE"
        const val AD = "AD"
        const val COIN = "COIN"
        const val COIN_NOT_ENOUGH = "COIN_NOT_ENOUGH"
    }
}
