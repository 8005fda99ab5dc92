/*
 * Hosts the bottom tabs and the home header, switching among six lazily created fragments by
 * hiding and showing them in one container. On start it loads the banners, checks for a new
 * version and the new-user task, may show the front-ad unlock dialog, and shows the guide dialog
 * on first launch only. Each resume reloads AI intimacy and compares it with the previous map to
 * decide whether to show the intimacy-up dialog. Results come back through HomeViewModel
 * observers, and ads go through AdShowManager with delegates that carry the dialog and the ad
 * position.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.SystemUpdataData
import com.melrano.count.data.model.remote.user.RecordsData
import com.melrano.count.databinding.ActivityMainBinding
import com.melrano.count.manage.FeedbackManage
import com.melrano.count.ui.activity.role.RoleCenterActivity
import com.melrano.count.ui.dialog.NewTaskDialog
import com.melrano.count.ui.dialog.UpdataDialog
import com.melrano.count.ui.dialog.home.FirstUnlockDialog
import com.melrano.count.ui.dialog.home.HomeFlickerDialog
import com.melrano.count.ui.dialog.home.HomeMaskLayerDialog
import com.melrano.count.ui.dialog.home.HomeSceneIntoDialog
import com.melrano.count.ui.dialog.home.IntimacyUpDialog
import com.melrano.count.ui.fragment.BannerFragment
import com.melrano.count.ui.fragment.IntimacyRankingFragment
import com.melrano.count.ui.fragment.RankingFragment
import com.melrano.count.ui.fragment.home.AllFragment
import com.melrano.count.ui.fragment.message.MessageFragment
import com.melrano.count.ui.fragment.mine.MineFragment
import com.melrano.count.ui.fragment.square.SquareFragment
import com.melrano.count.viewmodel.home.HomeViewModel

/**
 * 首页：底部四个标签（首页、广场、消息、我的）。首页上有轮播图和精选、排行榜、亲密榜三个子页，
 * 以及入口（场景、名人堂、亲密榜）。打开时查看新版本、前置广告、新手任务；首次进入有引导；
 * 回到首页时若哪位角色的亲密度涨了，弹窗告知。
 */
class MainActivity : BaseActivity<ActivityMainBinding, HomeViewModel>() {

    companion object {
        /** 首页当前的 AI（轮播图第一位）：没有选中 AI 的页面用它。 */
        var aiId: String? = null
        /**
         * The ad position used for every interstitial shown when a home dialog closes.
         */
        private val CLOSE = AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
    }

    /**
     * 首页的三个子页，然后是广场、消息、我的；各标签的页由它的 issue 换上。
     * 亲密榜要有当前的 AI，轮播图到了才能进。
     */
    private val pages: List<Lazy<Fragment>> = listOf(
        lazy { AllFragment() }, lazy { RankingFragment() }, lazy { IntimacyRankingFragment() },
        lazy { SquareFragment() }, lazy { MessageFragment() }, lazy { MineFragment() },
    )
    /**
     * -1 until the first showPage, so that call has nothing to hide.
     */
    private var current = -1
    /**
     * The last home sub-page shown (0 to 2); the home tab returns to it.
     */
    private var homePage = 0
    private val adsViewModel by lazy { App.adsViewModel }
    /**
     * Kept so that an ad-completion result can dismiss the task dialog.
     */
    private var newTaskDialog: NewTaskDialog? = null
    /**
     * The previous intimacy map; null until the first result, so the first load never shows the
     * dialog.
     */
    private var intimacy: Map<String, Int>? = null

    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initObserver() {
        viewModel.contentAiAdConfigPageResult.observe(this) { page ->
            val banners = page.records.filterNotNull()
            // Set only from the first banner result that arrives while aiId is null; later results
            // don't overwrite it.
            if (aiId == null) aiId = banners.firstOrNull()?.id?.toString()
            // Each banner result installs a new adapter; BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            // keeps only the visible banner resumed.
            binding.banner.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = banners.size
                override fun getItem(position: Int) = BannerFragment().apply {
                    setRecordsData(banners[position])
                    onBannerClickListener = object : BannerFragment.OnBannerClickListener {
                        // A banner click opens the role center for that banner's id.
                        override fun onBannerClick(recordsData: RecordsData?) = openRole(recordsData?.id)
                    }
                }
            }
        }
        // A null result means no update, so no dialog appears.
        viewModel.versionUpdateResult.observe(this) { it?.let(::showUpdate) }
        // A task whose status is "2" shows no dialog.
        viewModel.newTaskResult.observe(this) { task ->
            if (task.taskStatus == "2") return@observe
            newTaskDialog = NewTaskDialog(this, task).also {
                // The handler gets both this activity and the dialog it acts on.
                it.tipListener = NewTaskTipHandler(this, it)
                it.show()
            }
        }
        viewModel.adCompletionResult.observe(this) {
            ToastUtil.showMessage("获得${it}心动币")
            // Dismisses the task dialog if one was created.
            newTaskDialog?.dismiss()
        }
        viewModel.submitUserFeedbackResult.observe(this) { if (it) ToastUtil.showMessage("反馈成功") }
        // Shows the dialog when any AI's new value exceeds its old value, counting a missing old
        // entry as 0. Old {a=3} and new {a=3, b=1} triggers it; new {a=2} does not. The first
        // result only records the map.
        viewModel.aiIntimacyResult.observe(this) { now ->
            if (intimacy?.let { old -> now.any { (id, v) -> v > (old[id] ?: 0) } } == true) showIntimacyUp()
            // Stored after the comparison, so the next resume compares against this map.
            intimacy = now
        }
    }

    override fun initData() {
        // Page 0 is shown before any data arrives.
        showPage(0)
        // Page 1, 5 banners, for the saved gender (0 when none is stored).
        viewModel.contentAiAdConfigPage(1, 5, SpUtil.getInt(this, "GENDER", 0), "banner")
        viewModel.versionUpdate()
        viewModel.newTask()
        // The front-ad dialog appears only for users who pass App.isNoRisk(), when the ad data has
        // a positive numberOfAds (missing data counts as 0), and when isShowFrontAd(false) is
        // true.
        if (App.isNoRisk() && (AppDataManager.getAdData()?.numberOfAds ?: 0) > 0 && AppDataManager.isShowFrontAd(false)) showFirstUnlock()
        if (!SpUtil.getBoolean(this, "HOME_GUIDE", false)) {
            // The flag is written before the dialog shows, so the guide appears at most once even
            // if this launch is cut short.
            SpUtil.putBoolean(this, "HOME_GUIDE", true)
            // Confirming the guide opens the entry dialog; closing it shows an interstitial.
            HomeMaskLayerDialog(this).also { it.tipListener = homeDialogListener(HomeMaskLayerCloseDelegate(adsViewModel, CLOSE)) { showFlicker() } }.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume; this is how returning to the home page picks up intimacy
        // gains.
        viewModel.aiIntimacy()
    }

    /** 许愿与反馈（排行榜翻到第四页时弹出）：只听这一次弹窗，提交的内容送到后台 */
    fun showFeedbackDialog() {
        // Registered just before showing; the listener removes itself on submit or close.
        FeedbackManage.addFeedbackListener(feedbackListener)
        FeedbackManage.showFeedbackDialog(this)
    }

    /**
     * A single held instance, so add and remove refer to the same object; null texts are sent as
     * empty strings.
     */
    private val feedbackListener = object : FeedbackManage.FeedbackListener {
        override fun sure(peopleStr: String?, sceneStr: String?, halloffameStr: String?) {
            FeedbackManage.removeFeedbackListener(this)
            viewModel.submitUserFeedback(peopleStr.orEmpty(), sceneStr.orEmpty(), halloffameStr.orEmpty())
        }

        override fun close() = FeedbackManage.removeFeedbackListener(this)
        override fun show() {}
    }

    override fun initClick() {
        // Position i in this list is the index into pages, so tab i opens page i; only index 2
        // also waits for aiId.
        listOf(binding.tabAll, binding.tabRanking, binding.tabIntimacy, binding.tabSquare, binding.tabMessage, binding.tabMine)
            .forEachIndexed { i, tab -> tab.setOnClickListener { if (i != 2 || aiId != null) showPage(i) } }
        // Goes back to the last home sub-page rather than always to the first.
        binding.tabHome.setOnClickListener { showPage(homePage) }
        binding.flicker.setOnClickListener { showFlicker() }
    }

    /** 新手任务的按钮：未完成时看广告，否则关闭 */
    fun newTaskButtonEvent(type: Int, taskStatus: String, dialog: NewTaskDialog) {
        if (type != 1 || taskStatus != "0") return dialog.dismiss()
        // Passes false as the VIP flag, not App.isVIP.
        AdShowManager.showRewardAd(this, ShowRewardAdDelegate(dialog, adsViewModel, AdTrigger.AI_FIRST_REWARDED.value,
            AdIdGenerator.generateIdForAdGroupId(), type, loadingDialog), false)
    }

    /** 回到首页精选 */
    fun switchToHomeFragment() = showPage(0)

    /** 去广场（创作） */
    fun switchToCreateFragment() = showPage(3)

    private fun showPage(index: Int) {
        // Selecting the page already shown does nothing.
        if (index == current) return
        val transaction = supportFragmentManager.beginTransaction()
        // The previous page is hidden, not removed, so its state is kept.
        if (current >= 0) transaction.hide(pages[current].value)
        val page = pages[index].value
        // A fragment is added on its first visit and only shown afterwards.
        if (page.isAdded) transaction.show(page) else transaction.add(R.id.container, page)
        // commitNow applies the change at once, so current and the tab states below match what is
        // on screen.
        transaction.commitNow()
        current = index
        // Indices 0 to 2 are home sub-pages and 3 to 5 the other bottom tabs: showPage(4) keeps
        // homePage, hides the header and selects the message tab.
        if (index < 3) homePage = index
        binding.homeHeader.visibility = if (index < 3) View.VISIBLE else View.GONE
        // The sub-tab selection follows homePage even while another bottom tab is shown.
        listOf(binding.tabAll, binding.tabRanking, binding.tabIntimacy).forEachIndexed { i, tab -> tab.isSelected = i == homePage }
        binding.tabHome.isSelected = index < 3
        listOf(binding.tabSquare, binding.tabMessage, binding.tabMine).forEachIndexed { i, tab -> tab.isSelected = i + 3 == index }
    }

    private fun showUpdate(update: SystemUpdataData) {
        val dialog = UpdataDialog(this, update.content)
        dialog.updataClickListener = UpdataClickHandler(update, this, dialog)
        // Not cancelable, so the dialog can only be left through its own buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    /** 前置广告：看满三个解锁 */
    private fun showFirstUnlock() {
        val dialog = FirstUnlockDialog(this)
        // One group id shared by every ad this dialog plays.
        val groupId = AdIdGenerator.generateIdForAdGroupId()
        dialog.setTipListener(object : FirstUnlockDialog.TipListener {
            // Each confirm plays a reward ad and passes adsNum and the dialog into the delegate.
            override fun sure(adsNum: Int) = AdShowManager.showRewardAd(this@MainActivity,
                FirstUnlockSureDelegate(adsNum, this@MainActivity, dialog, adsViewModel, AdTrigger.AI_FIRST_REWARDED.value, groupId, loadingDialog), false)

            override fun complete() = ToastUtil.showMessage("解锁成功")

            override fun close() = AdShowManager.showIntersAd(this@MainActivity, FirstUnlockCloseDelegate(adsViewModel, CLOSE), App.isVIP())
        })
        dialog.show()
        // Records that the front-ad dialog was shown, with the home page as referer.
        viewModel.behaviorAdd(BehaviorTrigger.AI_ADS_DIALOG_SHOW.value, "other", "userInto", "前置广告页", BehaviorTrigger.AI_ADS_DIALOG_SHOW.desc, "", "", "首页", "")
    }

    /** 入口：场景（先介绍）、名人堂（排行榜）、亲密榜 */
    private fun showFlicker() {
        val dialog = HomeFlickerDialog(this)
        dialog.tipListener = object : HomeFlickerDialog.TipListener {
            // Type 0 opens the scene intro, whose confirm goes to the square page; 1 goes to the
            // ranking sub-page; any other value, null included, opens RankingActivity for the
            // current aiId.
            override fun sure(type: Int?) = when (type) {
                0 -> HomeSceneIntoDialog(this@MainActivity).also {
                    it.tipListener = homeDialogListener(HomeSceneIntoCloseDelegate(adsViewModel, CLOSE)) { showPage(3) }
                }.show()
                1 -> showPage(1)
                else -> startActivity(Intent(this@MainActivity, RankingActivity::class.java).putExtra("aiAdConfigId", aiId))
            }

            override fun close() = AdShowManager.showIntersAd(this@MainActivity, HomeFlickerCloseDelegate(adsViewModel, CLOSE), App.isVIP())
        }
        dialog.show()
    }

    /** 引导类弹窗：确定做 [onSure]，关闭时插屏 */
    private fun homeDialogListener(closeAd: IntersAdStateDelegate, onSure: () -> Unit) =
        object : HomeMaskLayerDialog.TipListener, HomeSceneIntoDialog.TipListener {
            // One object serves both guide dialogs, since both listener interfaces have sure and
            // close.
            override fun sure() = onSure()
            // Closing either guide dialog shows the interstitial passed in.
            override fun close() = AdShowManager.showIntersAd(this@MainActivity, closeAd, App.isVIP())
        }

    private fun showIntimacyUp() {
        val dialog = IntimacyUpDialog(this)
        dialog.tipListener = object : IntimacyUpDialog.TipListener {
            // Confirm and close do nothing; this dialog only hosts a native ad.
            override fun sure() {}
            override fun close() {}
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // Without a container, no ad is loaded.
                nativeAdView ?: return
                AdShowManager.showNativeAd(this@MainActivity, nativeAdView,
                    ShowNativeAdViewDelegate(adsViewModel, AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value), App.isVIP())
            }
        }
        dialog.show()
    }

    private fun openRole(id: Int?) {
        // The id is passed as a string extra.
        startActivity(Intent(this, RoleCenterActivity::class.java).putExtra("aiAdConfigId", id.toString()))
    }
}
