/*
 * Sending adds the user's message and an empty reply to the list, locks the send button, and fills
 * that reply as replyText arrives. finalChatRecord stamps the reply's id and unlocks the button;
 * chatError removes both messages and puts the text back in the input. Backend refusals arrive by
 * code through apiException, each opening its unlock, VIP or coin dialog, and any pending transfer
 * bubble is dropped. An idle runnable posted on the root view opens the timer dialog a minute
 * after the last touch; it restarts on each touch and resume and is cancelled on pause.
 */
package com.melrano.count.ui.activity.chat

import android.content.Intent
import android.media.MediaPlayer
import androidx.activity.OnBackPressedCallback
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.chat.ChatSettingsData
import com.melrano.count.data.model.remote.chat.ChatMessageData
import com.melrano.count.data.model.remote.role.AlbumListData
import com.melrano.count.data.model.remote.unlock.UnlockGrant
import com.melrano.count.databinding.ActivityMainChatBinding
import com.melrano.count.manage.VestChatModeManager
import com.melrano.count.ui.adapter.chat.MainChatAdapter
import com.melrano.count.ui.dialog.ArrearsNoticeDialog
import com.melrano.count.ui.adapter.CurrencyPackageBean
import com.melrano.count.ui.dialog.ChatUnlockDialog
import com.melrano.count.ui.dialog.InsufficientAmountDialog
import com.melrano.count.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.VestPromptDialog
import com.melrano.count.ui.dialog.VipTipDialog
import com.melrano.count.ui.dialog.chat.TimerDialog
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.ui.dialog.chat.ChangeClothesDialog
import com.melrano.count.ui.dialog.chat.ChangeModelDialog
import com.melrano.count.ui.dialog.chat.IntimacyExplanationDialog
import com.melrano.count.ui.dialog.chat.LoveRecordCardDialog
import com.melrano.count.ui.dialog.chat.OpenVipDialog
import com.melrano.count.ui.dialog.chat.RetainDialog
import com.melrano.count.ui.dialog.chat.VestChatModeDialog
import com.melrano.count.ui.dialog.square.ByteArrayMediaDataSource
import com.melrano.count.ui.activity.ChatPanelCollapseListener
import com.melrano.count.ui.activity.ChatPanelExpandListener
import com.melrano.count.ui.activity.ChatShowAginUnlockCloseDelegate
import com.melrano.count.ui.activity.ChatShowAginUnlockNativeAdDelegate
import com.melrano.count.ui.activity.ChatShowChangeAppellationCloseDelegate
import com.melrano.count.ui.activity.ChatShowChangeAppellationNativeAdDelegate
import com.melrano.count.ui.activity.ChatShowIntimacyNativeAdDelegate
import com.melrano.count.ui.activity.ChatShowOpenVipCloseDelegate
import com.melrano.count.ui.activity.ChatShowOpenVipLookAdsDelegate
import com.melrano.count.ui.activity.ChatShowRetainCloseDelegate
import com.melrano.count.ui.activity.ChatShowRetainLookAdsDelegate
import com.melrano.count.ui.activity.ChatShowRetainNativeAdDelegate
import com.melrano.count.ui.activity.ChatShowTimerCloseDelegate
import com.melrano.count.ui.activity.ChatShowTimerLookAdsDelegate
import com.melrano.count.ui.activity.ChatShowTimerNativeAdDelegate
import com.melrano.count.ui.activity.ChatShowUnlockCloseDelegate
import com.melrano.count.ui.activity.ChatShowUnlockLoadNativeAdDelegate
import com.melrano.count.ui.activity.ShowNativeAdViewDelegate
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.role.ChangeNameActivity
import com.melrano.count.ui.activity.VipPayActivity
import com.melrano.count.viewmodel.MainChatViewModel
import com.melrano.count.viewmodel.ads.AdsViewModel
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * The chat with one role (extra aiAdConfigId): its details, outfit and intimacy, the history (older
 * pages on scrolling up), and sending a message whose reply shows as it streams in. Past the free
 * count the backend refuses a message (610: an ad may unlock more, 611: a renewal of two ads, 612:
 * a VIP trial of three ads, 613: all used); the tools change the chat model, the chat mode, make a
 * love record, transfer coins, change the outfit, set the name the role calls the user, open the
 * persona, bubble and identity pages, and each reply can be read aloud. Leaving before any intimacy ad asks to stay. It is also the ranking
 * path's chat screen.
 */
class MainChatActivity : BaseActivity<ActivityMainChatBinding, MainChatViewModel>() {

    /**
     * The raw extra; roleId parses it for the calls that take a number.
     */
    var aiAdConfigId: String = ""
    var aIDetailsData: AIDetailsData? = null
    /**
     * Looked up from App on every access, not cached.
     */
    val adsViewModel: AdsViewModel get() = App.getAdsViewModel()
    /**
     * These dialog fields are public and kept after showing, so code that holds this activity can
     * reach the current dialog.
     */
    var changeModelDialog: ChangeModelDialog? = null
    var vestChatModeDialog: VestChatModeDialog? = null
    var openVipDialog: OpenVipDialog? = null
    /** Set once an ad raised intimacy during this visit; until then leaving asks to stay. */
    var isRewardUp = false
    private lateinit var adapter: MainChatAdapter
    /** The role's chat model (change model). */
    private var chatMode = 1
    /**
     * Highest history page loaded. getAiHistoryInfo loads the first page, scrolling asks for
     * historyPage + 1, and only a non-empty answer moves this forward.
     */
    private var historyPage = 1
    /**
     * Blocks a second older-page request while one is in flight; olderHistoryResult clears it.
     */
    private var loadingOlder = false
    /** The message being answered and its reply, until the reply ends or fails. */
    private var pendingMine: ChatMessageData? = null
    /**
     * Cleared by finalChatRecord or chatFailed; while it is set, replyText writes into this
     * message.
     */
    private var pendingReply: ChatMessageData? = null
    /**
     * The transfer bubble that is waiting for an answer. A singleChatResult clears it; an
     * apiException also removes the bubble from the list.
     */
    private var pendingTransfer: ChatMessageData? = null
    /**
     * Set after one voice ad and not stored anywhere else, so it lasts only as long as this
     * activity.
     */
    private var voiceUnlocked = false
    /**
     * At most one player at a time; play releases the previous one before creating the next.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var clothesDialog: ChangeClothesDialog? = null
    /** The persona the user set for this role, which the persona page edits. */
    private var chatSettings: ChatSettingsData? = null

    /**
     * Example: the extra "42" gives 42, while a missing or non-numeric extra gives 0.
     */
    private val roleId get() = aiAdConfigId.toIntOrNull() ?: 0

    override fun getViewBinding() = ActivityMainChatBinding.inflate(layoutInflater)

    override fun getViewModelClass() = MainChatViewModel::class.java

    override fun initObserver() {
        viewModel.aiDetailsResult.observe(this) {
            // Kept for the intimacy dialog and the identity page, which read the name, avatar and
            // intimacy value from it.
            aIDetailsData = it
            binding.title.text = it.aiName
            binding.intimacy.text = "♥${it.intimacyValue}"
            // The large image is the role's current outfit; it reloads whenever details are
            // fetched again.
            GlideUtil.loadImage(this, it.bigImage, binding.outfit)
            adapter.avatar = it.avatar
        }
        viewModel.historyResult.observe(this) {
            // The first page replaces the whole list, and the view jumps to the newest message.
            adapter.setData(it.records.orEmpty())
            scrollToBottom()
        }
        viewModel.olderHistoryResult.observe(this) {
            loadingOlder = false
            val records = it.records.orEmpty()
            // The page moves forward only when records came back, so an empty answer is asked for
            // again on the next upward scroll.
            if (records.isNotEmpty()) historyPage++
            adapter.addOlder(records)
        }
        viewModel.replyText.observe(this) { text ->
            val reply = pendingReply ?: return@observe
            // The observed text replaces the content rather than being added to it.
            reply.content = text
            // The row is found again each time instead of keeping a position, because older pages
            // added above it shift positions.
            adapter.notifyItemChanged(adapter.dataBean.indexOf(reply))
            scrollToBottom()
        }
        viewModel.finalChatRecord.observe(this) {
            // The server's record id is what playVoice later sends with the text to be read aloud.
            pendingReply?.let { reply -> reply.id = it.recordId }
            pendingMine = null
            pendingReply = null
            binding.send.isEnabled = true
            // The guide check runs after each finished reply.
            checkVestGuide()
        }
        viewModel.chatError.observe(this) { chatFailed(it) }
        viewModel.apiException.observe(this) {
            // Codes 610 to 613 are described in the class comment. Code 609 means too few coins:
            // for a pending transfer it opens the top-up dialog, otherwise it points to tasks.
            when (it.code) {
                // Members get unlock dialog type 1, others type 0.
                610 -> showChatUnlock(if (App.isVIP()) 1 else 0)
                611 -> showUnlock()
                612 -> showOpenVip()
                613 -> VipTipDialog(this).apply { tipListener = vipTipListener(this) }.show()
                609 -> if (pendingTransfer != null) coinsShort() else TipDialog3(this, "心动币不足，做任务可以赚心动币", "去做任务").apply {
                    tipListener = MainChatActivityShowUnlockModelConfirmListener(this, this@MainChatActivity)
                }.show()
            }
            // This runs for every code, known or not, so a transfer bubble never stays after a
            // refusal.
            pendingTransfer?.let(adapter::remove)
            pendingTransfer = null
        }
        viewModel.chatModeResult.observe(this) {
            // Kept so the next send and the model dialog use the current model.
            chatMode = it
            // Models count from 1, so model 2 shows the second name in chat_models.
            binding.changeModel.text = resources.getStringArray(R.array.chat_models)[it - 1]
        }
        viewModel.aiIntimacyAddResult.observe(this) {
            binding.intimacy.text = "♥${it.intimacyAfter}"
            // After intimacy rises, the added amount is passed as text to a dialog that offers
            // another ad.
            showAginUnlockDialog("${it.intimacyAdd}")
        }
        // A boost is shown by fetching details again, which refreshes the intimacy label and the
        // outfit.
        viewModel.intimacyBoostResult.observe(this) { viewModel.characterDetail(aiAdConfigId) }
        viewModel.callNameResult.observe(this) { ToastUtil.showMessage("称呼已保存") }
        viewModel.contentAiAdUnlockDetailAddResult.observe(this) { ToastUtil.showMessage("已解锁，可以继续聊天啦") }
        viewModel.loveRecordResult.observe(this) {
            LoveRecordCardDialog(this, it).apply { tipListener = MainChatActivityShowLoveRecordCardListener() }.show()
        }
        viewModel.singleChatResult.observe(this) {
            pendingTransfer = null
            // The role's answer to a transfer arrives complete and is added as an assistant
            // message.
            adapter.add(ChatMessageData(it.recordId, "assistant", it.content))
            scrollToBottom()
        }
        viewModel.ttsAudio.observe(this) { play(it) }
        viewModel.chatSettingsResult.observe(this) { chatSettings = it }
        // Every row is rebound, because the bubble style applies to all messages.
        viewModel.bubbleResult.observe(this) { adapter.bubble = it; adapter.notifyDataSetChanged() }
        viewModel.albumResult.observe(this) { showClothes(it) }
        viewModel.dressChangeResult.observe(this) {
            // The outfit dialog closes first, then details are fetched again so the large image
            // shows the new outfit.
            clothesDialog?.dismissForSelect()
            viewModel.characterDetail(aiAdConfigId)
        }
    }

    override fun initData() {
        // Read before anything else, because the adapter requests and everything below use it.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").orEmpty()
        adapter = MainChatAdapter(this)
        // A row's voice button calls playVoice, which may ask for an ad first.
        adapter.onPlayVoice = ::playVoice
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        // A growing reply rebinds in place, without a change animation per piece.
        binding.recyclerView.itemAnimator = null
        // These five requests are independent; their answers can arrive in any order, and each
        // observer updates only its own part.
        viewModel.characterDetail(aiAdConfigId)
        viewModel.getAiHistoryInfo(aiAdConfigId)
        viewModel.chatModeGet(roleId)
        viewModel.chatSettingsGet(roleId)
        viewModel.equippedBubble(roleId)
    }

    override fun initClick() {
        // The on-screen back goes through the dispatcher, so it meets the same retain check as the
        // system back.
        binding.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Until an intimacy ad has been watched on this visit, back opens the retain dialog
            // instead of leaving.
            override fun handleOnBackPressed() = if (isRewardUp) finish() else showRetain()
        })
        binding.fold.setOnClickListener {
            val panel = binding.toolsPanel
            // A height of 0 marks the panel as folded. Folding sets the height at once and then
            // fades; unfolding only fades in and leaves the rest to ChatPanelExpandListener.
            if (panel.layoutParams.height == 0) {
                panel.animate().alpha(1f).setDuration(200).setListener(ChatPanelExpandListener(panel, binding.fold)).start()
            } else {
                panel.layoutParams.height = 0
                panel.requestLayout()
                panel.animate().alpha(0f).setDuration(200).setListener(ChatPanelCollapseListener(binding.fold)).start()
            }
        }
        binding.callName.setOnClickListener { showChangeAppellation() }
        binding.persona.setOnClickListener {
            // Request 1003: a saved persona makes onActivityResult reload the chat settings. The
            // current description and preference are passed in to be edited.
            startActivityForResult(Intent(this, PersonaSettingActivity::class.java)
                .putExtra(PersonaSettingActivity.EXTRA_AI_ROLE_ID, aiAdConfigId)
                .putExtra(PersonaSettingActivity.EXTRA_DESCRIPTION, chatSettings?.personaDescription)
                .putExtra(PersonaSettingActivity.EXTRA_PREFERENCE, chatSettings?.personaPreference), 1003)
        }
        binding.bubble.setOnClickListener {
            // Request 1004: the equipped bubble is reloaded whatever the result.
            startActivityForResult(Intent(this, ChatBubbleSettingActivity::class.java).putExtra("aiAdConfigId", aiAdConfigId), 1004)
        }
        binding.identity.setOnClickListener {
            startActivity(Intent(this, ChangeNameActivity::class.java).putExtra("aiAdConfigId", aiAdConfigId)
                .putExtra("aiAdConfigName", aIDetailsData?.aiName).putExtra("aiAdConfigImg", aIDetailsData?.avatar))
        }
        binding.send.setOnClickListener { send() }
        // Scrolling up past the first message loads the page before it.
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A negative dy is an upward scroll, and canScrollVertically(-1) being false means
                // the top of the list is reached.
                if (dy < 0 && !loadingOlder && !recyclerView.canScrollVertically(-1)) {
                    loadingOlder = true
                    viewModel.singleChatHistory(aiAdConfigId, historyPage + 1)
                }
            }
        })
        binding.intimacy.setOnClickListener {
            IntimacyExplanationDialog(this, aIDetailsData?.intimacyValue ?: 0).apply {
                // Delegation takes the dialog's other callbacks from
                // MainChatActivityIntimacyExplanationListener, with a fresh ad group id; only the
                // native ad slot is filled here.
                tipListener = object : IntimacyExplanationDialog.TipListener by
                    MainChatActivityIntimacyExplanationListener(this@MainChatActivity, AdIdGenerator.generateIdForAdGroupId()) {
                    override fun showNativeAdView(nativeAdView: FrameLayout?) =
                        nativeAd(nativeAdView, ChatShowIntimacyNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
                }
            }.show()
        }
        binding.intimacyUp.setOnClickListener {
            // The callback sets isRewardUp before asking for intimacy, so from then on back leaves
            // directly. Every reward ad on this screen passes false as the last argument, where
            // dialog ads pass App.isVIP.
            AdShowManager.showRewardAd(this, MainChatActivityIntimacyUpDelegate(
                AdIdGenerator.generateIdForAdGroupId(), adsViewModel, AdTrigger.AI_CHAT_RECORD_INTIMACY_UP.value, loadingDialog
            ) { isRewardUp = true; viewModel.aiIntimacyAdd(aiAdConfigId, "reward_video") }, false)
        }
        binding.changeModel.setOnClickListener { showChangeModel() }
        binding.vestMode.setOnClickListener {
            // Shows the stored mode and the coin cost from the cached config, or 0 when nothing is
            // cached.
            vestChatModeDialog = VestChatModeDialog(this, VestChatModeManager.selectedMode(this),
                VestChatModeManager.cached()?.chatCoinCost ?: 0).apply {
                tipListener = MainChatActivityVestModeListener(this, this@MainChatActivity)
                show()
            }
        }
        binding.loveRecord.setOnClickListener { showLoveRecord() }
        binding.transfer.setOnClickListener { showTransfer() }
        binding.clothes.setOnClickListener { viewModel.privateAlbumList(roleId) }
    }

    private fun send() {
        val text = binding.etInput.text.toString().trim()
        // Blank input sends nothing and leaves the field as it is, including any spaces.
        if (text.isEmpty()) return
        binding.etInput.setText("")
        val mine = ChatMessageData(role = "user", content = text)
        val reply = ChatMessageData(role = "assistant", content = "")
        // The context is built before the reply placeholder is added. Only messageType 1 entries
        // with content count, which leaves out transfers (created as type 2), and the newest 10
        // are kept. Example: 16 such messages, counting the new one, send the last 10.
        val messages = (adapter.dataBean + mine).filter { it.messageType == 1 && !it.content.isNullOrBlank() }
            .takeLast(10).map { MessageListRequest(it.role.orEmpty(), it.content.orEmpty()) }
        pendingMine = mine
        pendingReply = reply
        // Stays disabled until the reply finishes or fails, so only one reply is pending at a
        // time.
        binding.send.isEnabled = false
        adapter.add(mine)
        adapter.add(reply)
        scrollToBottom()
        // The selected vest mode and the chat model are both sent as strings.
        viewModel.chatCompletions(aiAdConfigId, messages, VestChatModeManager.selectedMode(this).toString(), chatMode.toString())
    }

    /** The unanswered message goes back into the input. */
    private fun chatFailed(message: String) {
        // A failure with nothing pending, such as one after the reply finished, is ignored.
        val mine = pendingMine ?: return
        pendingReply?.let(adapter::remove)
        adapter.remove(mine)
        pendingMine = null
        pendingReply = null
        binding.send.isEnabled = true
        // The unsent text goes back into the input so it can be sent again.
        binding.etInput.setText(mine.content)
        ToastUtil.showMessage(message)
    }

    private fun scrollToBottom() {
        // An empty list skips the scroll, since position -1 does not exist.
        if (adapter.itemCount > 0) binding.recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    /** Once today's chats reach the mode guide's threshold, a non-member is shown the guide once a day. */
    private fun checkVestGuide() {
        lifecycleScope.launch {
            // The guide opens only when the loaded state passes shouldShowGuide and markGuideShown
            // then returns a value.
            if (VestChatModeManager.shouldShowGuide(VestChatModeManager.load()) && VestChatModeManager.markGuideShown() != null) {
                showVestLimitGuideDialog()
            }
        }
    }

    private fun nativeAd(view: FrameLayout?, delegate: NativeAdStateDelegate) {
        // A null container from a dialog shows no ad.
        view?.let { AdShowManager.showNativeAd(this, it, delegate, App.isVIP) }
    }

    private fun closeAd(delegate: IntersAdStateDelegate) = AdShowManager.showIntersAd(this, delegate, App.isVIP)

    /** Leaving without an intimacy ad this visit: stay for one, or go. */
    private fun showRetain() {
        // The reference is filled after the dialog is built and is handed to the reward delegate
        // only when an ad is chosen, by which time it holds the dialog.
        val retain = Ref.ObjectRef<RetainDialog>()
        retain.element = RetainDialog(this).apply {
            tipListener = object : RetainDialog.TipListener {
                override fun lookAds() {
                    AdShowManager.showRewardAd(this@MainChatActivity, ChatShowRetainLookAdsDelegate(
                        AdIdGenerator.generateIdForAdGroupId(), retain, adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, loadingDialog
                    ) { isRewardUp = true; viewModel.aiIntimacyAdd(aiAdConfigId, "reward_video") }, false)
                }

                override fun close() {
                    // Closing shows an interstitial and leaves at once.
                    closeAd(ChatShowRetainCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))
                    finish()
                }

                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, ChatShowRetainNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
            }
            show()
        }
    }

    /** What the role calls the user. */
    private fun showChangeAppellation() {
        ChangeAppellationDialog(this).apply {
            tipListener = object : ChangeAppellationDialog.TipListener {
                override fun sure(nicknameStr: String?) {
                    dismiss()
                    // A null name is saved as empty, and surrounding spaces are trimmed.
                    viewModel.exclusiveCallNameSave(aiAdConfigId, nicknameStr.orEmpty().trim())
                }

                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, ChatShowChangeAppellationNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))

                override fun close() = closeAd(ChatShowChangeAppellationCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))
            }
        }.show()
    }

    /** The renewal is used too: VIP, or a trial of three more ads. */
    private fun showOpenVip() {
        // One group id serves the whole dialog, so the ads watched and the recorded unlock share
        // it.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        // The 3 matches the three-ad trial described above.
        openVipDialog = OpenVipDialog(this, 3).apply {
            tipListener = object : OpenVipDialog.TipListener {
                override fun lookAds(type: Int) {
                    AdShowManager.showRewardAd(this@MainChatActivity, ChatShowOpenVipLookAdsDelegate(
                        adGroupId, this@MainChatActivity, type, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog
                    ) {}, false)
                }

                // Recorded as continue_vip_trial under the same group id as the ads.
                override fun complete(type: Int) =
                    viewModel.contentAiAdUnlockDetailAdd(aiAdConfigId, "continue", adGroupId, "continue_vip_trial")

                override fun openVip() = startActivity(Intent(this@MainChatActivity, VipNewActivity::class.java))

                override fun close() = closeAd(ChatShowOpenVipCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))

                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, VipNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
            }
            show()
        }
    }

    private fun showChatUnlock(type: Int) {
        ChatUnlockDialog(this, type).apply {
            // Each chat-unlock dialog gets a fresh ad group id.
            tipListener = MainChatActivityShowChatUnlockListener(type, this@MainChatActivity, AdIdGenerator.generateIdForAdGroupId())
        }.show()
    }

    /** Today's ad unlocks are used: two more ads renew the chat. */
    private fun showUnlock() {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        // Tells the dismiss listener whether the dialog closed through confirm; only other ways of
        // closing show the interstitial.
        var confirmed = false
        TipDialog3(this, "今日看视频解锁次数已用完，连看2个视频即可续聊", "看视频续聊", "续费解锁").apply {
            setOnDismissListener {
                if (!confirmed) closeAd(ChatShowUnlockCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))
            }
            tipListener = object : TipDialog3.TipListener {
                override fun confirm() {
                    confirmed = true
                    // confirmed is set before dismiss, because dismiss runs the listener at once.
                    dismiss()
                    // The 2 matches the two videos in the dialog text. The callback records the
                    // unlock as continue_renew under this dialog's group id.
                    AdShowManager.showRewardAd(this@MainChatActivity, MainChatActivityShowUnlockSureDelegate(
                        adGroupId, 2, this@MainChatActivity, adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog
                    ) { viewModel.contentAiAdUnlockDetailAdd(aiAdConfigId, "continue", adGroupId, "continue_renew") }, false)
                }

                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, ChatShowUnlockLoadNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
            }
        }.show()
    }

    private fun vipTipListener(dialog: VipTipDialog) = object : VipTipDialog.TipListener {
        override fun goVIP() {
            dialog.dismiss()
            // Started without a request code, so no result comes back from the VIP page here.
            startActivity(Intent(this@MainChatActivity, VipNewActivity::class.java))
        }

        override fun close() = closeAd(GoVipCloseInterstitialDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))

        override fun showNativeAdView(nativeAdView: FrameLayout?) =
            nativeAd(nativeAdView, GoVipNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
    }

    fun showVipDialogAfterUnlockClose() {
        // The arrears dialog's listener gets both the dialog and this activity.
        ArrearsNoticeDialog(this).apply { tipListener = MainChatActivityVipUnlockCloseListener(this, this@MainChatActivity) }.show()
    }

    fun showVestLimitGuideDialog() {
        VestPromptDialog(this, "开通会员畅聊", "今天已经聊了很多啦，开通会员即可畅聊不限次数", "再想想", "开通会员").apply {
            tipListener = MainChatActivityVestLimitGuideListener(this, this@MainChatActivity)
        }.show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the VIP page: the membership may have changed.
        if (requestCode == 1002) viewModel.findUserInfo()
        // A paid coin package closes the package dialog.
        if (requestCode == 1001 && resultCode == RESULT_OK) purchaseCurrencyDialog?.dismiss()
        // A saved persona is what the page edits next; the bubble may have been changed.
        if (requestCode == 1003 && resultCode == RESULT_OK) viewModel.chatSettingsGet(roleId)
        if (requestCode == 1004) viewModel.equippedBubble(roleId)
    }

    private fun showAginUnlockDialog(num: String) {
        // The group id is shared by the ads offered in this dialog.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AginUnlockDialog(this, num)
        dialog.tipListener = object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(this@MainChatActivity, MainChatActivityShowAginUnlockLookAdsDelegate(
                    adGroupId, this@MainChatActivity, dialog, adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, loadingDialog
                ) {}, false)
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) =
                nativeAd(nativeAdView, ChatShowAginUnlockNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))

            override fun close() = closeAd(ChatShowAginUnlockCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))
        }
        dialog.show()
    }

    /** Models: 1 daily, 2 lover (coins once), 3 deep (members). */
    private fun showChangeModel() {
        // Picking a model asks before switching: deep (3) for a non-member leads to VIP, and any
        // other choice asks to confirm. Example: model 2 shows the second name in the confirm
        // text.
        changeModelDialog = ChangeModelDialog(this, chatMode) { model ->
            val names = resources.getStringArray(R.array.chat_models)
            val tip = if (model == 3 && !App.isVIP()) TipDialog3(this, "${names[2]}为会员专享", "开通会员")
                .apply { tipListener = MainChatActivityShowUnlockModelVipTipListener(this, this@MainChatActivity) }
            else TipDialog3(this, "确定切换为${names[model - 1]}吗？", "确定")
                .apply { tipListener = MainChatActivityShowChangeModelConfirmListener(this, this@MainChatActivity, model) }
            tip.show()
        }.apply { show() }
    }

    private fun showLoveRecord() {
        // Members skip the ad and generate the record at once.
        if (App.isVIP()) return viewModel.loveRecordGenerate(aiAdConfigId)
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        TipDialog3(this, "看一段视频，生成你们的恋爱记录", "去观看", "恋爱记录").apply {
            tipListener = object : TipDialog3.TipListener {
                override fun confirm() {
                    dismiss()
                    AdShowManager.showRewardAd(this@MainChatActivity, MainChatActivityShowLoveRecordSureDelegate(
                        adGroupId, this@MainChatActivity, adsViewModel, AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value, loadingDialog
                    ) { viewModel.loveRecordGenerate(aiAdConfigId) }, false)
                }

                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, ShowNativeAdViewDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
            }
        }.show()
    }

    /** Coins sent to the role as a transfer; the role answers it. */
    private fun showTransfer() {
        // A plain full-screen dialog built from its own layout.
        val dialog = android.app.Dialog(this, R.style.FullScreenDialog)
        dialog.setContentView(R.layout.dialog_transfer)
        dialog.findViewById<android.view.View>(R.id.close).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<android.view.View>(R.id.sure).setOnClickListener {
            // Empty or unreadable input counts as 0 and is refused.
            val amount = dialog.findViewById<EditText>(R.id.amount).text.toString().toDoubleOrNull() ?: 0.0
            if (amount <= 0) return@setOnClickListener ToastUtil.showMessage("请输入金币数量")
            val remark = dialog.findViewById<EditText>(R.id.remark).text.toString().trim()
            dialog.dismiss()
            // messageType 2 marks a transfer bubble; it stays in the list until the role answers
            // or a refusal removes it.
            val mine = ChatMessageData(role = "user", messageType = 2, transferAmount = amount, transferRemark = remark)
            pendingTransfer = mine
            adapter.add(mine)
            scrollToBottom()
            // Runs in lifecycleScope, so the call is cancelled if the screen is destroyed.
            lifecycleScope.launch { sendTransferCompletion(roleId, amount, remark, UnlockGrant()) }
        }
        dialog.show()
    }

    private fun showClothes(albums: List<AlbumListData>) {
        clothesDialog = ChangeClothesDialog(this, albums).apply {
            tipListener = object : ChangeClothesDialog.TipListener {
                // An album without an id is sent as 0.
                override fun select(data: AlbumListData) = viewModel.dressChangeSave(roleId, data.id ?: 0)
                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, ShowNativeAdViewDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
                override fun close() = closeAd(object : IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, startTimer = true) {})
            }
            show()
        }
    }

    /** Reading aloud is a member's right, or unlocked for this visit by an ad. */
    private fun playVoice(item: ChatMessageData) {
        // read marks the row as playing, then asks for speech of its text using the record id.
        val read = {
            adapter.playingId = item.id
            viewModel.chatTts(aiAdConfigId, item.content.orEmpty(), item.id.orEmpty())
        }
        // Members, or a visit already unlocked by an ad, read at once.
        if (App.isVIP() || voiceUnlocked) return read()
        AdShowManager.showRewardAd(this, MainChatActivityPlayVoiceDelegate(
            AdIdGenerator.generateIdForAdGroupId(), adsViewModel, AdTrigger.AI_AGAIN_UNLOCK.value, loadingDialog
        ) { voiceUnlocked = true; read() }, false)
    }

    private fun play(audio: ByteArray) {
        // The old player is released first, so a new reading cuts off the previous one.
        mediaPlayer?.release()
        adapter.notifyDataSetChanged()
        mediaPlayer = MediaPlayer().apply {
            setDataSource(ByteArrayMediaDataSource(audio))
            setOnPreparedListener { start() }
            // When playback ends, playingId is cleared and every row is rebound.
            setOnCompletionListener { adapter.playingId = null; adapter.notifyDataSetChanged() }
            // Preparation runs in the background, and start() is called from the prepared
            // listener.
            prepareAsync()
        }
    }

    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null

    /** Coin packages; a picked one is paid on the pay page (request 1001). */
    fun showPurchaseCurrencyialog() {
        // Only one package dialog is shown at a time.
        if (purchaseCurrencyDialog?.isShowing == true) return
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this).apply {
            setTipListener(object : PurchaseCurrencyDialog.TipListener {
                override fun close() = closeAd(PurchaseCurrencyCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))

                // Selecting a package does nothing; only a click goes on to pay.
                override fun selectPackage(dataBean: CurrencyPackageBean?) {}

                override fun clickPackage(dataBean: CurrencyPackageBean?) {
                    // Request 1001 with purchaseSource V5_COIN. The id and price become text, and
                    // the title falls back to 0 coins when there is no coin count.
                    startActivityForResult(Intent(this@MainChatActivity, VipPayActivity::class.java)
                        .putExtra("priceId", "${dataBean?.id}").putExtra("price", "${dataBean?.price}")
                        .putExtra("title", "${dataBean?.coin ?: 0}心动币").putExtra("purchaseSource", "V5_COIN"), 1001)
                }
            })
            show()
        }
    }

    /** A transfer beyond the coins: top up. */
    private fun coinsShort() {
        InsufficientAmountDialog(this).apply {
            setTipListener(object : InsufficientAmountDialog.TipListener {
                // The top-up button opens the coin package dialog.
                override fun button() = showPurchaseCurrencyialog()
                override fun close() = closeAd(InsufficientAmountCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))
                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, InsufficientAmountNativeAdDelegate(adsViewModel, AdTrigger.AI_TIP_DIALOG_BOTTOM.value))
            })
        }.show()
    }

    /** A minute without a touch brings the timer dialog: an ad there raises intimacy. */
    private val idle = Runnable {
        TimerDialog(this).apply {
            setTipListener(object : TimerDialog.TipListener {
                override fun lookAds() {
                    dismiss()
                    // The timer dialog closes before the ad starts.
                    AdShowManager.showRewardAd(this@MainChatActivity, ChatShowTimerLookAdsDelegate(AdIdGenerator.generateIdForAdGroupId(),
                        this@MainChatActivity, adsViewModel, AdTrigger.AI_CHAT_RECORD_TIMER_REWARD_DIALOG.value, loadingDialog), false)
                }

                override fun close() = closeAd(ChatShowTimerCloseDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value))
                override fun showNativeAdView(nativeAdView: FrameLayout?) =
                    nativeAd(nativeAdView, ChatShowTimerNativeAdDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value))
            })
        }.show()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Every touch pushes the timer back a full minute.
        restartIdle()
    }

    override fun onResume() {
        super.onResume()
        restartIdle()
    }

    private fun restartIdle() {
        // Removing the callback first keeps at most one pending post.
        binding.root.removeCallbacks(idle)
        binding.root.postDelayed(idle, 60_000)
    }

    override fun onPause() {
        // No timer runs while the screen is paused, so the dialog never opens on a hidden screen.
        binding.root.removeCallbacks(idle)
        super.onPause()
    }

    override fun onDestroy() {
        // Frees the player if one is still held.
        mediaPlayer?.release()
        super.onDestroy()
    }
}
