/*
 * Shows a paged list of chat records, one row per role, and links each row to its chat screen and
 * to reward ads that raise that role's intimacy. Pages load through ChatRecordViewModel on resume
 * and on pull-to-refresh, and LiveData observers either replace or append rows. A one-shot
 * 60-second main-thread timer is started in onResume and cancelled in onPause; when it fires it
 * opens a timer dialog, or an interstitial if the list is empty. A granted intimacy result reloads
 * the page and opens a dialog offering one more reward ad. Most user actions also post a behavior
 * event through viewModel.behaviorAdd.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.LastMessageData
import com.melrano.count.data.model.remote.chat.LastRecordData
import com.melrano.count.databinding.ActivityChatRecordBinding
import com.melrano.count.manage.FeedbackManage
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.adapter.ChatRecordAdapter
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.dialog.chat.TimerDialog
import com.melrano.count.viewmodel.ChatRecordViewModel
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 聊天记录页面
 */
class ChatRecordActivity : BaseActivity<ActivityChatRecordBinding, ChatRecordViewModel>() {
    private val tag = "ChatRecordActivity"
    private lateinit var chatRecordAdapter: ChatRecordAdapter
    /**
     * Page number sent with every load; pull-to-refresh sets it back to 1, and the page observer
     * replaces the list only when it is 1.
     */
    private var pageNo = 1
    /** The role of the row whose intimacy an ad boosted last; the again ad raises it too. */
    private var boostedAiId = ""
    /**
     * Both the request size and the end-of-data test, because a page with fewer than 10 rows marks
     * the footer as having no more data.
     */
    private val pageSize = 10

    /**
     * Latest page result. The timer dialog reads its records, so it must stay null until the first
     * page arrives.
     */
    private var lastRecordData : LastRecordData? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the posted task so stopDialogTimer can remove that exact instance from the handler.
     */
    private var dialogTimerRunnable: Runnable? = null
    /**
     * Shared ads view model owned by App, fetched on first use and passed to every ad delegate
     * here.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    companion object {
        private const val CHAT_RECORD_TOP_GAP_DP = 10
        /**
         * Converted in startDialogTimer as 60 * 1000L = 60000 ms before the timer dialog appears.
         */
        private const val DIALOG_TIMER_SECONDS = 60
    }
    override fun getViewBinding(): ActivityChatRecordBinding = ActivityChatRecordBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<ChatRecordViewModel> = ChatRecordViewModel::class.java

    /**
     * 初始化观察者
     */
    override fun initObserver() {
        super.initObserver()
        // Receives pages requested by onResume, refresh and the intimacy observer; all of them
        // pass the current pageNo.
        viewModel.lastMessagePageResult.observe(this){
            lastRecordData = it
            // For example, 7 records against a page size of 10 switches the footer to its
            // no-more-data state; a full page of 10 leaves it unchanged.
            if (it.records.size < pageSize) {
                binding.classicsFooter.setNoMoreData(true)
            }
            // Row count before the append, captured so the else branch knows where the new rows
            // start; null counts as 0.
            val dataBeanCount = chatRecordAdapter.dataBean?.size
            if (pageNo == 1){
                // Page 1 replaces the whole list and redraws every row, so a reload after an
                // intimacy grant shows fresh values.
                chatRecordAdapter.setData(it.records)
                chatRecordAdapter.notifyDataSetChanged()
            }else{
                chatRecordAdapter.addData(it.records)
                chatRecordAdapter.notifyItemMoved(dataBeanCount?:0, chatRecordAdapter.dataBean?.size?:0)
            }
        }
        viewModel.submitUserFeedbackResult.observe(this){
            // Only a true result shows the toast; false is silent.
            if (it){
                ToastUtil.showMessage("反馈成功")
            }
        }
        // A granted boost reloads the current page so the row shows its new intimacy, then offers
        // one more ad with the amount just added.
        viewModel.aiIntimacyAddResult.observe(this){
            viewModel.lastMessagePage(pageNo, pageSize)
            showAginUnlockDialog(it.intimacyAdd.toString())
        }

    }

    /**
     * 初始化数据
     */
    override fun initData() {
        super.initData()
        // Pads the top bar below the status bar, adding a gap of CHAT_RECORD_TOP_GAP_DP.
        setupWindowInsetsForTopBar()
        applyStatusBarTopInset(binding.topView, CHAT_RECORD_TOP_GAP_DP)
        // The adapter must exist before initClick sets its listener, because a lateinit field read
        // before assignment throws.
        chatRecordAdapter = ChatRecordAdapter(this)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.apply {
            adapter = chatRecordAdapter
            setLayoutManager(layoutManager)
        }
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHAT_SHOW.value, "other", "userInto",
            "聊天页", "聊天页展示", "", "", "首页", ""
        )
    }
    /**
     * 初始化点击
     */
    override fun initClick() {
        super.initClick()
        // Back logs its own event before finish; onDestroy then logs a separate close event as
        // well.
        binding.back.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHAT_BACK.value, "other", "userClick",
                "聊天页", "返回按钮点击", "", "", "首页", ""
            )
            finish()
        }

        binding.btnFeedback.setOnClickListener {
            FeedbackManage.showFeedbackDialog(this)
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_BTN_CLICK.value, "other", "userClick",
                "场景列表", BehaviorTrigger.AI_RECORD_FEEDBACK_BTN_CLICK.desc, BehaviorTrigger.AI_RECORD_FEEDBACK_BTN_CLICK.desc, "", "首页", ""
            )
        }

        binding.refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh always restarts from page 1 and restarts the 60-second countdown.
                pageNo = 1
                viewModel.lastMessagePage(pageNo, pageSize)
                resetDialogTimer()
                // Ends the spinner at once instead of waiting for the page result.
                refreshLayout.finishRefresh()
            }
        })

        // Item taps open a chat; the ad button raises intimacy for that row's role.
        chatRecordAdapter.setOnItemClickListener(object : ChatRecordAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: LastMessageData?
            ) {
                val intent = Intent(this@ChatRecordActivity, MainChatActivity::class.java)
                // If dataBean is null, Kotlin's nullable toString sends the text "null" as the
                // extra.
                intent.putExtra("aiAdConfigId", dataBean?.aid.toString())
                startActivity(intent)
                // Opening a chat counts as activity and pushes the timer dialog back by a full 60
                // seconds.
                resetDialogTimer()
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_CHAT_ITEM_CLICK.value, "other", "userClick",
                    "场景列表", BehaviorTrigger.AI_RECORD_CHAT_ITEM_CLICK.desc, BehaviorTrigger.AI_RECORD_CHAT_ITEM_CLICK.desc, "", "首页", ""
                )
            }

            override fun lookAds(dataBean: LastMessageData?) {
                // Saved so that the again dialog, opened after the grant, can boost the same role.
                boostedAiId = dataBean?.aid.toString()
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                // Here the intimacy request is the delegate's onResult callback, not a step in
                // onAdClose as in the other reward paths.
                AdShowManager.showRewardAd(
                    this@ChatRecordActivity, object : RewardAdStateDelegate(
                        adsViewModel, AdTrigger.AI_CHAT_RECORD_INTIMACY_UP.value, adGroupId, loadingDialog = loadingDialog,
                        onResult = {
                            viewModel.aiIntimacyAdd(dataBean?.aid.toString(), "reward_video")
                        }
                    ){
                        var isComplete = false

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                        }

                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }
                    },
                    false
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_ADD_INTIMAY_CLICK.value, "other", "userClick",
                    "场景列表", BehaviorTrigger.AI_RECORD_ADD_INTIMAY_CLICK.desc, BehaviorTrigger.AI_RECORD_ADD_INTIMAY_CLICK.desc, "", "首页", ""
                )
            }
        })
    }

    /**
     * Runs on first start and on every return; it reloads the current page and starts a fresh
     * countdown.
     */
    override fun onResume() {
        super.onResume()
        // The listener is attached only while the screen is in the foreground and removed in
        // onPause, so feedback dialog events are handled only here.
        FeedbackManage.addFeedbackListener(feedbackListener)
        viewModel.lastMessagePage(pageNo, pageSize)
        startDialogTimer()
    }

    override fun onPause() {
        super.onPause()
        FeedbackManage.removeFeedbackListener(feedbackListener)
        // Cancels the countdown so the timer dialog never opens over another screen; onResume
        // starts it again.
        stopDialogTimer()
    }

    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
            // Null fields become empty strings before they are submitted.
            viewModel.submitUserFeedback(peopleStr?:"", sceneStr?:"", halloffameStr?:"")
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_DIALOG_SUBMIT.value, "other", "userClick",
                "聊天记录", "聊天记录反馈弹窗提交成功", "聊天记录反馈弹窗提交成功", "", "首页", ""
            )
        }
        override fun close() {
            // Closing the feedback dialog shows an interstitial; App.isVIP is passed through to
            // the ad manager.
            AdShowManager.showIntersAd(
                this@ChatRecordActivity,
                ChatFeedbackCloseAdDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value),
                App.isVIP
            )
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_DIALOG_CLOSE.value, "other", "userClose",
                "聊天记录", "聊天记录反馈弹窗关闭", "聊天记录反馈弹窗关闭", "", "首页", ""
            )
        }
        override fun show() {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_RECORD_FEEDBACK_DIALOG_SHOW.value, "other", "userInto",
                "聊天记录", "聊天记录反馈弹窗展示", "聊天记录反馈弹窗展示", "", "首页", ""
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also cancels here, so no pending task is left on the main looper after the activity is
        // destroyed.
        stopDialogTimer()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RECORD_BACK_BTN_CLICK.value, "other", "userClose",
            "聊天记录", BehaviorTrigger.AI_RECORD_BACK_BTN_CLICK.desc, BehaviorTrigger.AI_RECORD_BACK_BTN_CLICK.desc, "", "首页", ""
        )
    }

    private fun startDialogTimer() {
        // Removes any earlier task first, so only one countdown is ever pending.
        stopDialogTimer()
        dialogTimerRunnable = Runnable { showTimerDialog() }
        handler.postDelayed(dialogTimerRunnable!!, DIALOG_TIMER_SECONDS * 1000L)
    }

    private fun stopDialogTimer() {
        // Removing a task that has already run does nothing; the field keeps its reference until
        // startDialogTimer replaces it.
        dialogTimerRunnable?.let { handler.removeCallbacks(it) }
    }

    /**
     * Called on user activity, such as an item tap or a refresh, to restart the 60-second wait.
     */
    fun resetDialogTimer() {
        stopDialogTimer()
        startDialogTimer()
    }

    /**
     * Fires once per countdown and does not reschedule itself; only the dialog's close path starts
     * a new countdown.
     */
    fun showTimerDialog() {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val timeDialog = TimerDialog(this)
        // Nothing happens until the first page of records has been loaded
        val records = lastRecordData?.records ?: return
        // When the loaded page has no rows, an interstitial is shown instead of the dialog, and no
        // new countdown is posted.
        if (records.size <= 0) {
            AdShowManager.showIntersAd(
                this@ChatRecordActivity,
                object: IntersAdStateDelegate(
                    adsViewModel, AdTrigger.AI_CHAT_RECORD_TIMER_DIALOG.value, false, 0, null, true
                ) {
                },
                App.isVIP)
            return
        }
        timeDialog.setTipListener(object : TimerDialog.TipListener {
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    this@ChatRecordActivity, object : RewardAdStateDelegate(
                        adsViewModel, AdTrigger.AI_CHAT_RECORD_TIMER_REWARD_DIALOG.value, adGroupId, loadingDialog = loadingDialog
                    ){
                        // Set only by a valid reward, so closing a skipped ad leaves the dialog
                        // open and grants nothing.
                        var isComplete = false

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Relies on onReward arriving before onAdClose; if they came in the
                            // other order, no intimacy would be added.
                            if (isComplete) {
                                timeDialog.dismiss()
                                // The boost goes to the first loaded row's role, not to
                                // boostedAiId; its result still opens the again dialog through the
                                // observer.
                                this@ChatRecordActivity.viewModel.aiIntimacyAdd(lastRecordData?.records?.get(0)?.aid.toString(), "reward_video")
                            }
                        }
                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }
                    },
                    false
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_TIMER_DIALOG_LOOK_ADS_CLICK.value, "other", "userClick",
                    "定时弹窗", "聊天记录定时弹窗看视频加速按钮点击", "聊天记录定时弹窗看视频加速按钮点击", "", "聊天记录", ""
                )
            }

            // Closing shows an interstitial, logs the event and posts a new 60-second countdown.
            override fun close() {
                AdShowManager.showIntersAd(
                    this@ChatRecordActivity,
                    object: IntersAdStateDelegate(
                        adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true
                    ) {
                    },
                    App.isVIP
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_TIMER_DIALOG_CLOSE.value, "other", "userClose",
                    "定时弹窗", "聊天记录定时弹框弹窗关闭", "聊天记录定时弹框弹窗关闭", "", "聊天记录", ""
                )
                startDialogTimer()
            }

            // The dialog must supply a non-null container, because the !! throws on null.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    context = this@ChatRecordActivity,
                    adContainer = nativeAdView!!,
                    delegate = object: NativeAdStateDelegate(adsViewModel, AdTrigger.AI_TIMER_DIALOG_NATIVE.value) {},
                    isVip = App.isVIP
                )
            }
        })
        timeDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RECORD_TIMER_DIALOG_SHOW.value, "other", "userInto",
            "定时弹窗", "聊天记录定时弹框弹窗展示", "聊天记录定时弹框弹窗展示", "", "聊天记录", ""
        )
    }


    private fun hideSoftKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusView = currentFocus
        // Skips hiding when nothing has focus, since the window token comes from the focused view.
        if (currentFocusView != null) {
            imm.hideSoftInputFromWindow(currentFocusView.windowToken, 0)
        }
    }
    /**
     * num is the intimacy amount from the last grant, already turned into text by the observer.
     */
    fun showAginUnlockDialog(num: String) {
        // One ad group id is shared by every ad opened from this dialog instance.
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val unlockDialog = AginUnlockDialog(this, num)
        unlockDialog.tipListener = object : AginUnlockDialog.TipListener {
            override fun lookAds() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value, "other", "userClick",
                    "聊天记录", BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc, BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc, "", "启动页", ""
                )
                AdShowManager.showRewardAd(
                    this@ChatRecordActivity, object : RewardAdStateDelegate(
                        adsViewModel, AdTrigger.AI_AGAIN_LOOK.value, adGroupId, loadingDialog = loadingDialog, onResult = {

                        }
                    ){
                        var isComplete = false

                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Each successful grant fires aiIntimacyAddResult again, which reloads
                            // the page and opens a new copy of this dialog, so the user can keep
                            // watching again.
                            if (isComplete) {
                                // Raises the role whose row was just boosted.
                                this@ChatRecordActivity.viewModel.aiIntimacyAdd(boostedAiId, "reward_video")
                            }
                        }
                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }
                    },
                    false
                )
            }
            // Closing shows an interstitial and logs the event, but unlike the timer dialog it
            // does not restart the countdown.
            override fun close() {
                AdShowManager.showIntersAd(
                    this@ChatRecordActivity,
                    object: IntersAdStateDelegate(
                        adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true
                    ) {
                    },
                    App.isVIP
                )
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_CLOSE.value, "other", "userClose",
                    "聊天记录", BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_CLOSE.desc, BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_CLOSE.desc, "", "启动页", ""
                )
            }
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    context = this@ChatRecordActivity,
                    adContainer = nativeAdView!!,
                    delegate = object: NativeAdStateDelegate(adsViewModel, AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value) {},
                    isVip = App.isVIP
                )
            }
        }

        // The dialog is shown first and the show event is logged after it.
        unlockDialog.show()
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_SHOW.value, "other", "userInto",
            "聊天记录", BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_SHOW.desc, BehaviorTrigger.AI_RECORD_INTIMAY_CLAIM_DIALOG_SHOW.desc, "", "启动页", ""
        )
    }

}
