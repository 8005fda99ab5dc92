/*
 * Base screen for chats with several roles: it shows the message list, sends typed text and turns
 * backend refusal codes into unlock, renewal and VIP dialogs. A send click marks the message as
 * pending, shows it and hands it to the subclass's send(). The turn ends when the subclass calls
 * answered(), or when an error reaches failed(), which puts the text back into the input. The send
 * button stays disabled from initData until showHistory runs, and again from each send until
 * answered or failed. Subclasses supply the dialog listeners and reward delegates, and may
 * override the default ad delegate factories.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.databinding.ActivitySceneChatBinding
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.VipPayActivity
import com.melrano.count.ui.adapter.CurrencyPackageBean
import com.melrano.count.ui.adapter.chat.SceneChatAdapter
import com.melrano.count.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.ui.dialog.ChatUnlockDialog
import com.melrano.count.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.VipTipDialog

/**
 * A chat with several roles: the messages under each role's name, sending, inspire replies to pick
 * from, and past the free count the backend's refusals (610: an ad unlocks more chats, 611: a renewal
 * of two ads, 613: all used, VIP). The scene, group and story chats make the calls and pick the delegates.
 */
abstract class SceneChatActivity<VM : BaseViewModel> : BaseActivity<ActivitySceneChatBinding, VM>() {

    /**
     * Read from App on every access rather than stored, and shared by every ad delegate built
     * here.
     */
    val adsViewModel get() = App.adsViewModel
    protected val adapter by lazy { SceneChatAdapter(this) }
    /** The message being answered, until its replies end or it is refused. */
    protected var pending: ChatMessageData? = null
    /**
     * Kept so a second coin dialog is not opened over a showing one, and so onActivityResult can
     * close it after a successful payment.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    override fun getViewBinding() = ActivitySceneChatBinding.inflate(layoutInflater)

    /** Sends [mine], already shown. */
    abstract fun send(mine: ChatMessageData)
    abstract fun inspire()
    abstract fun chatUnlockListener(type: Int, adGroupId: String): ChatUnlockDialog.TipListener
    abstract fun vipAfterUnlockListener(dialog: ArrearsNoticeDialog): ArrearsNoticeDialog.TipListener
    /** The renewal's two ads, whose end calls [onDone]. */
    abstract fun unlockReward(adGroupId: String, onDone: (Boolean) -> Unit): RewardAdStateDelegate
    /** Records the ad unlock of [scene]. */
    abstract fun unlocked(adGroupId: String, scene: String)
    /**
     * These defaults supply the interstitial for the unlock dialog's close, the native ad under
     * that dialog and the interstitial for the coin dialog's close.
     */
    open fun unlockCloseAd(): IntersAdStateDelegate = UnlockCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)
    open fun unlockNativeAd(): NativeAdStateDelegate = UnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value)
    open fun purchaseCloseAd(): IntersAdStateDelegate = PurchaseCurrencyCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value)

    override fun initObserver() {
        // Only 610, 611 and 613 are handled here; other codes are ignored by this observer. For
        // 610, VIP users get type 1 and others type 0, and each refusal gets a freshly generated
        // adGroupId.
        viewModel.apiException.observe(this) {
            when (it.code) {
                610 -> ChatUnlockDialog(this, if (App.isVIP()) 1 else 0).apply {
                    tipListener = chatUnlockListener(if (App.isVIP()) 1 else 0, AdIdGenerator.generateIdForAdGroupId())
                }.show()
                611 -> showUnlock()
                613 -> showGoVip()
            }
        }
        // Error messages go to failed, which does nothing when no message is pending.
        viewModel.errorState.observe(this) { failed(it) }
    }

    override fun initData() {
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // With the animator removed, added rows and the jump to the last row appear without
        // animation.
        binding.recyclerView.itemAnimator = null
        // The first message waits for the history.
        binding.send.isEnabled = false
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.inspire.setOnClickListener { inspire() }
        binding.send.setOnClickListener {
            // Input that is blank after trimming is ignored, and the input stays as typed.
            val text = binding.etInput.text.toString().trim()
            if (text.isEmpty()) return@setOnClickListener
            binding.etInput.setText("")
            binding.inspireList.removeAllViews()
            // Disabling before sending means a second tap cannot send while this message is
            // pending.
            binding.send.isEnabled = false
            val mine = ChatMessageData(role = "user", content = text)
            // pending is set before the message is shown and sent, so failed can find and remove
            // it.
            pending = mine
            add(mine)
            send(mine)
        }
    }

    protected fun add(item: ChatMessageData) {
        adapter.add(item)
        binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    protected fun showHistory(history: List<ChatMessageData>) {
        adapter.setData(history)
        binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
        // This is where the disabled state from initData ends, once the history is loaded.
        binding.send.isEnabled = true
    }

    /** The turn is over: the next message may go. */
    protected fun answered() {
        pending = null
        binding.send.isEnabled = true
    }

    /** An unanswered message goes back into the input. */
    protected open fun failed(message: String) {
        // Without a pending message this returns at once. Otherwise the bubble is removed, the
        // turn ends, the text is restored for another try and the message is shown as a toast.
        val mine = pending ?: return
        adapter.remove(mine)
        answered()
        binding.etInput.setText(mine.content)
        ToastUtil.showMessage(message)
    }

    /** Suggestions to send; a picked one goes into the input. */
    protected fun showInspire(replies: List<String>) {
        // Old suggestions are cleared first so lists do not pile up.
        binding.inspireList.removeAllViews()
        replies.forEach { reply ->
            binding.inspireList.addView(TextView(this, null, 0, R.style.ChatTool).apply {
                text = reply
                setOnClickListener { binding.etInput.setText(reply) }
            })
        }
    }

    private fun nativeAd(view: FrameLayout?, delegate: NativeAdStateDelegate) {
        // A null container shows no ad; the VIP flag is passed on to AdShowManager.
        view?.let { AdShowManager.showNativeAd(this, it, delegate, App.isVIP()) }
    }

    /** Today's ad unlocks are used: two more ads renew the chat. */
    private fun showUnlock() {
        // One id per dialog, used both for the reward ad and for recording the unlock.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        // Only dismissals that do not come from confirm show the close interstitial. Confirm sets
        // this to true before calling dismiss(), so its own dismissal skips the ad.
        var confirmed = false
        TipDialog3(this, "今日看视频解锁次数已用完，连看2个视频即可续聊", "看视频续聊", "续费解锁").apply {
            setOnDismissListener { if (!confirmed) AdShowManager.showIntersAd(this@SceneChatActivity, unlockCloseAd(), App.isVIP()) }
            tipListener = object : TipDialog3.TipListener {
                override fun confirm() {
                    confirmed = true
                    dismiss()
                    // The Boolean from the delegate is ignored, so "continue_renew" is recorded
                    // whenever the delegate calls back.
                    AdShowManager.showRewardAd(this@SceneChatActivity, unlockReward(adGroupId) { unlocked(adGroupId, "continue_renew") }, false)
                }

                override fun showNativeAdView(nativeAdView: FrameLayout?) = nativeAd(nativeAdView, unlockNativeAd())
            }
        }.show()
    }

    private fun showGoVip() {
        VipTipDialog(this).apply {
            tipListener = object : VipTipDialog.TipListener {
                override fun goVIP() {
                    dismiss()
                    startActivity(Intent(this@SceneChatActivity, VipNewActivity::class.java))
                }

                // Closing shows an interstitial; this listener does not dismiss the dialog itself.
                override fun close() = AdShowManager.showIntersAd(this@SceneChatActivity,
                    GoVipCloseInterstitialDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value), App.isVIP())

                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, GoVipNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
            }
        }.show()
    }

    fun showVipDialogAfterUnlockClose() {
        // The listener is built from the dialog itself so it can act on that dialog.
        ArrearsNoticeDialog(this).apply { tipListener = vipAfterUnlockListener(this) }.show()
    }

    /** Coin packages; a picked one is paid on the pay page (request 1001). */
    fun showPurchaseCurrencyialog() {
        // Repeated calls while the dialog is showing do nothing.
        if (purchaseCurrencyDialog?.isShowing == true) return
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this).apply {
            setTipListener(object : PurchaseCurrencyDialog.TipListener {
                override fun close() = AdShowManager.showIntersAd(this@SceneChatActivity, purchaseCloseAd(), App.isVIP())

                override fun selectPackage(dataBean: CurrencyPackageBean?) {}

                override fun clickPackage(dataBean: CurrencyPackageBean?) {
                    // A null package still opens the pay page, with "null" as priceId and price
                    // and 0 coins in the title.
                    startActivityForResult(Intent(this@SceneChatActivity, VipPayActivity::class.java)
                        .putExtra("priceId", "${dataBean?.id}").putExtra("price", "${dataBean?.price}")
                        .putExtra("title", "${dataBean?.coin ?: 0}心动币").putExtra("purchaseSource", "V5_COIN"), 1001)
                }
            })
            show()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request 1001 closes the coin dialog; a cancelled payment
        // leaves it open for another choice.
        if (requestCode == 1001 && resultCode == RESULT_OK) purchaseCurrencyDialog?.dismiss()
    }
}
