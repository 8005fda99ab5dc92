/*
 * Shows a list of sleep companions and unlocks a bedtime text for the tapped one. The unlock
 * happens either at once for VIP users or after a rewarded ad. Tapping a list item opens a tip
 * dialog, and its unlock request goes to HaremViewModel. The unlock result opens a SleepDialog,
 * whose read-aloud button requests text-to-speech audio. That audio is played through a single
 * MediaPlayer held in a field. An API error with code 609 leads to an insufficient-amount dialog,
 * then to a currency purchase dialog, then to VipPayActivity, whose result closes the purchase
 * dialog. The fields aiId, mediaPlayer, currentPlayingMsgId and purchaseCurrencyDialog carry state
 * between these callbacks and the LiveData observers.
 */
package com.melrano.count.ui.activity.role

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.harem.HaremSleepListData
import com.melrano.count.data.model.remote.harem.HaremSleepUnlockData
import com.melrano.count.databinding.ActivitySleepBinding
import com.melrano.count.ui.activity.VipPayActivity
import com.melrano.count.ui.adapter.CurrencyPackageBean
import com.melrano.count.ui.adapter.role.SleepAdapter
import com.melrano.count.ui.dialog.InsufficientAmountDialog
import com.melrano.count.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.ui.dialog.TipDialog2
import com.melrano.count.ui.dialog.harem.SleepDialog
import com.melrano.count.viewmodel.harem.HaremViewModel

class SleepActivity : BaseActivity<ActivitySleepBinding, HaremViewModel>() {

    private val TAG = "SleepActivity"

    /**
     * Resolved from App on first use; every reward, interstitial and native ad delegate in this
     * activity reports to this same view model.
     */
    private val adsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivitySleepBinding {
        return ActivitySleepBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<HaremViewModel> {
        return HaremViewModel::class.java
    }


    override fun initObserver() {
        super.initObserver()

        // Each list result replaces the adapter's data and redraws the whole list; while
        // sleepAdapter is still null the result is dropped.
        viewModel.haremSleepListResult.observe(this) {
            sleepAdapter?.setData(it)
            sleepAdapter?.notifyDataSetChanged()
        }
        viewModel.haremSleepUnlockResult.observe(this) {
            // Uses the aiId field, which holds the id passed to the latest unlock request, so a tap
            // on another item before this result arrives does not change it.
            showSleepDialog(it, aiId)
        }

        // Text-to-speech result: the previous player is released first, so at most one clip plays
        // at a time; with an empty fileUrl no new player is created and nothing plays.
        viewModel.chatTtsResult.observe(this) {
            loadingDialog.dismiss()
            releaseMediaPlayer()
            if (!TextUtils.isEmpty(it.fileUrl)) {
                mediaPlayer = MediaPlayer().apply {
                    // Playback starts only once asynchronous preparation finishes, so the UI
                    // thread is not blocked while the remote URL loads.
                    setOnPreparedListener { start() }
                    setOnCompletionListener { currentPlayingMsgId = null }
                    // Returning false makes MediaPlayer also call the completion listener; both
                    // paths clear currentPlayingMsgId, so the next tap sends a new request instead
                    // of acting as a stop.
                    setOnErrorListener { _, _, _ ->
                        currentPlayingMsgId = null; false
                    }
                    setDataSource(it.fileUrl)
                    prepareAsync()
                }
            }
        }

        // Any API error dismisses the loading dialog shown by playVioce; only code 609 opens a
        // follow-up dialog.
        viewModel.apiException.observe(this) { exception ->
            Log.d(TAG, "apiException: $exception")
            dismissLoadingDialog()
            if (exception.code == 609) {
                showInsufficientAmountDialog()
            }
        }
    }


    /**
     * Created in initData; initClick registers its item listener through a safe call, so the
     * listener is only attached if initData has already run.
     */
    private var sleepAdapter: SleepAdapter? = null


    override fun initData() {
        super.initData()

        setupWindowInsetsForTopBar()

        // The adapter is attached before haremSleepList() is requested, so the list observer has
        // an adapter to fill when the result arrives.
        sleepAdapter = SleepAdapter(this)
        binding.recyclerView.adapter = sleepAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        viewModel.haremSleepList()
        // Positional arguments in the same order as the named calls below: trigger point, module,
        // type, target, target type, content name, detail, referer, behavior detail.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SLEEP_EVENT.value,
            "other",
            "userInto",
            "哄睡页",
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            BehaviorTrigger.AI_SLEEP_EVENT.desc,
            "哄睡页展示",
            "启动页",
            "",
        )
        FontManager.applyFont(binding.title, 2)
    }


    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }
        sleepAdapter?.setOnItemClickListener(object : SleepAdapter.OnItemClickListener {
            // Each tap logs a click with the item's id and name, then opens the unlock tip dialog
            // for that item.
            override fun onItemClick(view: View?, position: Int, data: HaremSleepListData) {

                viewModel.behaviorAdd(
                    triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
                    behaviorModule = "other",
                    behaviorType = "userClick",
                    behaviorTarget = "哄睡页",
                    behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    contentDetail = "点击哄睡图标-${data.aiId}-${data.aiName}",
                    referer = "启动页",
                    behaviorDetail = "",
                )

                // A null aiId or aiName becomes the text "null" here; later, aiId.toIntOrNull()
                // turns "12" into 12 but "null" into 0.
                showSleepTipDialog(data.aiId.toString(), data.aiName.toString())

            }

        })

    }

    /**
     * Written just before each unlock request, so the unlock observer can pass the id of the most
     * recent request to showSleepDialog.
     */
    private var aiId: String = ""

    private fun showSleepTipDialog(aiId: String, aiName: String) {

        // The number of ads required comes from the HAREM_SLEEP unlock config, and falls back to 1
        // when that config or its adCount is missing.
        val dialog = TipDialog2(
            activity = this,
            title = "是否让她哄睡",
            content = "完成观看任务，即可开始哄睡",
            unlockCount = AppDataManager.getUnlockConfigByCode("HAREM_SLEEP")?.adCount
                ?: 1,
        )
        dialog.setTipListener(object : TipDialog2.TipListener {
            // VIP users skip the ad, and the unlock is sent and the dialog closed at once. Other
            // users get a rewarded ad whose reward callback logs success and increments the
            // dialog's ad counter. In this activity the unlock request is sent only here for VIP
            // users and from completeLookAds.
            override fun lookAds(groupId: String) {
                if (App.isVIP) {
                    this@SleepActivity.aiId = aiId
                    viewModel.haremSleepUnlock("", aiId, aiId.toIntOrNull() ?: 0)
                    dialog.dismiss()
                } else {
                    AdShowManager.showRewardAd(this@SleepActivity,
                        object : RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_SLEEP_UNLOCK.value,
                            groupId,
                            false,
                            0,
                            loadingDialog,
                            {
                                viewModel.behaviorAdd(
                                    triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
                                    behaviorModule = "other",
                                    behaviorType = "other",
                                    behaviorTarget = "哄睡页",
                                    behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                    contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                    contentDetail = "哄睡解锁成功-${aiId}-${aiName}",
                                    referer = "启动页",
                                    behaviorDetail = "",
                                )
                                dialog.lookAdsAdd() //前端广告可使用次数加一
                            }
                        ) {

                            // super runs first so the base delegate handles the close. A failure
                            // is logged only when the ad closed without the reward having arrived.
                            override fun onAdClose(ecpmInfo: AdEcpmInfo?, adTransId: String?) {
                                super.onAdClose(ecpmInfo, adTransId)
                                if (!isRewardArrived()) {
                                    //需要记录失败
                                    this@SleepActivity.viewModel.behaviorAdd(
                                        triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
                                        behaviorModule = "other",
                                        behaviorType = "other",
                                        behaviorTarget = "哄睡页",
                                        behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                        contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                                        contentDetail = "哄睡解锁失败-${aiId}-${aiName}",
                                        referer = "启动页",
                                        behaviorDetail = "",
                                    )
                                }
                            }

                        },
                        false
                    )
                }

            }

            // Sends the same unlock request as the VIP branch but leaves the tip dialog open here.
            override fun completeLookAds(groupId: String) {
                this@SleepActivity.aiId = aiId
                viewModel.haremSleepUnlock("", aiId, aiId.toIntOrNull() ?: 0)
            }

            // Closing the tip dialog requests an interstitial; App.isVIP is passed along to
            // AdShowManager.
            override fun close() {
                AdShowManager.showIntersAd(
                    this@SleepActivity,
                    object :
                        IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true) {},
                    App.isVIP
                )
            }

            // The !! throws if the dialog hands over a null container, so the dialog must always
            // supply its ad frame.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@SleepActivity, nativeAdView!!, object : NativeAdStateDelegate(
                        viewModel = adsViewModel, triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {},
                    App.isVIP
                )
            }

        })
        dialog.show()

        // Logged after show(), so a display event is recorded even if the user dismisses the
        // dialog immediately.
        viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
            behaviorModule = "other",
            behaviorType = "userInto",
            behaviorTarget = "哄睡页",
            behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
            contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
            contentDetail = "哄睡解锁弹窗展示-${aiId}-${aiName}",
            referer = "启动页",
            behaviorDetail = "",
        )

    }

    /**
     * Id of the unlock data whose audio was last requested. Together with mediaPlayer it decides
     * whether a read-aloud tap starts or stops playback.
     */
    private var currentPlayingMsgId: String? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Each unlock result opens a fresh dialog bound to that data; its listeners keep using this
     * data and aiId, not later fields.
     */
    private fun showSleepDialog(data: HaremSleepUnlockData, aiId: String) {

        val dialog = SleepDialog(this, data)
        dialog.setTipListener(object : SleepDialog.TipListener {
            override fun playVioce(content: String?) {
                LogUtil.d(TAG, "playVioce: $content")
                // The id is the same for every tap within one dialog. A first tap with id 5 sets
                // currentPlayingMsgId to 5 and requests audio; a second tap while that clip is
                // playing matches and stops it.
                val id = data.id.toString()
                //已经播放则停止播放
                if (mediaPlayer?.isPlaying == true && currentPlayingMsgId == id) {
                    releaseMediaPlayer()
                    currentPlayingMsgId = null
                    return
                }
                // Set before the request is sent, so a result arriving later still belongs to this
                // dialog's toggle check.
                currentPlayingMsgId = id
                viewModel.behaviorAdd(
                    triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
                    behaviorModule = "other",
                    behaviorType = "userClick",
                    behaviorTarget = "哄睡页",
                    behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    contentDetail = "哄睡点击朗读-${aiId}-${data.aiName}",
                    referer = "启动页",
                    behaviorDetail = "",
                )
                // Stays visible until chatTtsResult or apiException dismisses it.
                loadingDialog.show()
                viewModel.chatTts(aiId, content.toString(), id, "2")
            }

            // Closing shows an interstitial, logs the close, and releases the player so the audio
            // does not continue after the text is gone.
            override fun close() {

                AdShowManager.showIntersAd(
                    this@SleepActivity,
                    object :
                        IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true) {},
                    App.isVIP
                )

                viewModel.behaviorAdd(
                    triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
                    behaviorModule = "other",
                    behaviorType = "userClose",
                    behaviorTarget = "哄睡页",
                    behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
                    contentDetail = "哄睡文本关闭-${aiId}-${data.aiName}",
                    referer = "启动页",
                    behaviorDetail = "",
                )

                releaseMediaPlayer()

            }
        })
        dialog.show()

        viewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.AI_SLEEP_EVENT.value,
            behaviorModule = "other",
            behaviorType = "userInto",
            behaviorTarget = "哄睡页",
            behaviorTargetType = BehaviorTrigger.AI_SLEEP_EVENT.desc,
            contentName = BehaviorTrigger.AI_SLEEP_EVENT.desc,
            contentDetail = "哄睡文本弹窗展示-${aiId}-${data.aiName}",
            referer = "启动页",
            behaviorDetail = "",
        )

    }

    /**
     * A new dialog is built on every call; its button leads on to the purchase dialog.
     */
    private fun showInsufficientAmountDialog() {
        val dialog = InsufficientAmountDialog(this)
        dialog.setTipListener(object : InsufficientAmountDialog.TipListener {
            override fun button() {
                showPurchaseCurrencyDialog()
            }

            override fun close() {
                AdShowManager.showIntersAd(
                    this@SleepActivity,
                    object :
                        IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true) {},
                    App.isVIP
                )
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@SleepActivity, nativeAdView!!, object : NativeAdStateDelegate(
                        viewModel = adsViewModel, triggerPoint = AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {},
                    App.isVIP
                )
            }
        })
        dialog.show()
    }

    /**
     * Kept in a field so that showPurchaseCurrencyDialog can refuse to stack a second copy and
     * onActivityResult can close it after payment.
     */
    private var purchaseCurrencyDialog: PurchaseCurrencyDialog? = null
    private fun showPurchaseCurrencyDialog() {

        if (purchaseCurrencyDialog?.isShowing == true) {
            return
        }
        purchaseCurrencyDialog = PurchaseCurrencyDialog(this)
        purchaseCurrencyDialog?.setTipListener(object : PurchaseCurrencyDialog.TipListener {
            override fun close() {
                AdShowManager.showIntersAd(
                    this@SleepActivity,
                    object :
                        IntersAdStateDelegate(adsViewModel, AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value, false, 0, null, true) {},
                    App.isVIP
                )
            }

            // With a null bean the price id and price are sent as the text "null", while a missing
            // coin count shows as 0 in the title.
            override fun clickPackage(bean: CurrencyPackageBean?) {
                //跳转商品支付页面
                val intent = Intent(this@SleepActivity, VipPayActivity::class.java)
                intent.putExtra("priceId", "${bean?.id}")
                intent.putExtra("price", "${bean?.price}")
                intent.putExtra("title", "${bean?.coin ?: "0"}心动币")
                intent.putExtra(
                    "purchaseSource",
                    "V5_COIN"
                )
                // Request code 1001 is matched in onActivityResult to recognise the return from
                // this payment screen.
                startActivityForResult(intent, 1001)
            }

            override fun selectPackage(bean: CurrencyPackageBean?) {}
        })
        purchaseCurrencyDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the payment screen shows the toast and drops the purchase
        // dialog; cancelled or other results leave it open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ToastUtil.showMessage("心动币已到账，消耗心动币即可聊天、播放语音~")
            purchaseCurrencyDialog?.dismiss()
            purchaseCurrencyDialog = null
        }
    }

    /**
     * stop() is called only while playing, then reset() and release() free the native player;
     * clearing the field makes a repeated call do nothing.
     */
    private fun releaseMediaPlayer() {
        mediaPlayer?.run {
            if (isPlaying) stop()
            reset();
            release()
        }
        mediaPlayer = null
    }

    /**
     * Frees any player still held when the activity is destroyed, including one that is still
     * preparing.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
    }

}
