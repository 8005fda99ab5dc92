/*
 * Runs a front-ad splash screen: a SplashFragment asks the user to watch rewarded videos, and this
 * activity loads configuration and handles login in parallel. If the launching intent says
 * configuration is already loaded, initData preloads ads and shows the fragment at once. Otherwise
 * it starts the ad SDK, and each onResume requests configuration until allConfigResult arrives;
 * that result builds the fragment and starts the login chain. Both login paths end in the same
 * four view-model requests. The fragment's complete callback updates stored counters and calls
 * routeAfterFrontAds, which picks the next activity and finishes this one.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.data.SplashAdData
import com.cssky.splash.fragment.SplashFragment
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.Config
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.common.utils.getMainHandler
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.ad.AdData
import com.melrano.count.databinding.ActivitySplashAdsBinding
import com.melrano.count.manage.BehaviorTracker
import com.melrano.count.viewmodel.SplashViewModel
import com.melrano.count.viewmodel.ads.AdsViewModel
import kotlinx.coroutines.launch

class SplashAdsActivity : BaseActivity<ActivitySplashAdsBinding, SplashViewModel>() {
    private val TAG = "SplashAdsActivity"
    /**
     * Set from the intent extra and again when allConfigResult arrives. While it is false, every
     * onResume asks the view model for the configuration again.
     */
    private var initAllConfigSuccess = false
    /**
     * Starts from the cached ad data and is replaced by the advertisement block of the
     * configuration result.
     */
    private var adData: AdData? = AppDataManager.getAdData()
    /**
     * Stays "0" until configuration arrives, then becomes sys.ad.id or "0". handleLogin passes it
     * to login.
     */
    private var adId: String? = "0"
    /**
     * Generated once per activity instance and shared by every rewarded ad shown from this screen.
     */
    private val adGroupId: String = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Resolved from App only when the first rewarded ad is built.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.getAdsViewModel()
    }

    override fun getViewBinding(): ActivitySplashAdsBinding {
        return ActivitySplashAdsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)
        // Must be assigned before either branch below attaches it to a fragment, or the lateinit
        // access would throw.
        splashListener = object : SplashFragment.SplashEventListener {
            override fun loadImg(img: ImageView, url: String?) {
                GlideUtil.loadSplashImage(this@SplashAdsActivity, url, img)
            }

            override fun loadImg2(img: ImageView, url: String?) {
                GlideUtil.loadImage(
                    this@SplashAdsActivity, url, img
                )
            }

            override fun jumpUrl() {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_CLICK_FLOAT_BTN.value,
                    "other", "userClick", "前置广告页",
                    "点击前置广告悬浮按钮", "点击前置广告悬浮按钮", "",
                    "启动页", ""
                )
            }

            override fun setImg(img: ImageView) {

            }


            override fun showReward(hasLookAdNum: Int) {
                showRewardedVideoAd(hasLookAdNum)
            }


            override fun showToast(msg: String) {
                ToastUtil.showMessage(msg)
            }

            override fun complete() {
                // Stored counters: for example, a stored look count of 2 becomes 3 before routing
                // starts.
                SpUtil.putBoolean(this@SplashAdsActivity, "FIRST_LOOK_ADS", true)
                val lookCount = SpUtil.getInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", 0)
                SpUtil.putInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", lookCount + 1)
                routeAfterFrontAds()
            }
        }

        // Without preloaded configuration, the fragment is not built here; it waits for
        // allConfigResult. preLoad is posted to the main handler so it runs on the main thread
        // whichever thread the SDK callback uses.
        if (initAllConfigSuccess.not()) {
            App.getInstance().initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
                getMainHandler().post {
                    preLoad()
                }
            }
        } else {
            preLoad()
            // With no ad data, this uses 3 ads and a 500 ms button cooldown. The flag argument is
            // true only when isMinor is exactly "0", so null ad data gives false.
            val configData = SplashAdData(
                adData?.numberOfAds ?: 3,
                adData?.imageJson,
                adData?.progressImageJson,
                adData?.imageAdCountJson,
                adData?.titleOfAds,
                adData?.isMinor == "0",
                adData?.buttonCooldown ?: 500L,
                adData?.floatingTrafficDownloadUrl,
                adData?.floatingTrafficIcon,
                adData?.adultPromptText
            )
            splashFragment = SplashFragment.newInstance(
                configData, true
            )
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment!!)
        }

        viewModel.behaviorAdd(
            BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
            "other",
            "userInto",
            "前置广告页",
            "弹出前置广告",
            "",
            "",
            "首页",
            ""
        )
    }

    override fun initObserver() {
        super.initObserver()
        // Each emission marks configuration as loaded, stores the ad config when present, and adds
        // a freshly built fragment to frame_layout.
        viewModel.allConfigResult.observe(this) { it ->
            LogUtil.d(TAG, "systemInfoResult: $it")

            initAllConfigSuccess = true
            run {
                val config = it.sys?.ad
                if (config != null) {
                    Config.setAdConfig(config)
                }
            }

            adData = it.advertisement
            adId = it.sys?.ad?.id ?: "0"
            // Persists LOOK_ADS as 1 each time configuration arrives.
            SpUtil.putInt(this@SplashAdsActivity, "LOOK_ADS", 1)
            val configData = SplashAdData(
                adData?.numberOfAds ?: 3,
                adData?.imageJson,
                adData?.progressImageJson,
                adData?.imageAdCountJson,
                adData?.titleOfAds,
                adData?.isMinor == "0",
                adData?.buttonCooldown ?: 500L,
                adData?.floatingTrafficDownloadUrl,
                adData?.floatingTrafficIcon,
                adData?.adultPromptText
            )
            splashFragment = SplashFragment.newInstance(
                configData, true
            )
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment!!)

            val token = SpUtil.getString(this@SplashAdsActivity, "TOKEN")
            LogUtil.d(TAG, "token present: ${!TextUtils.isEmpty(token)}")
            // A missing or empty token goes straight to login; otherwise the server is asked
            // whether the session is still valid.
            if (TextUtils.isEmpty(token)) {
                //未登录,先登录
                handleLogin()
            } else {
                viewModel.loginValid()
            }
        }
        viewModel.loginValidResult.observe(this) { it ->
            LogUtil.d(TAG, "loginValidResult: $it")

            // Only the exact string "false" forces a new login; any other result continues with
            // the startup requests.
            if (it.equals("false")) {
                //未登录,先登录
                handleLogin()
            } else {
                viewModel.openApp()
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.findUserInfo()
            }

        }
        viewModel.loginResult.observe(this) { it ->
            LogUtil.d(TAG, "loginResult: $it")

            // Performs the same four requests as the valid-session branch, so both login paths
            // converge here.
            viewModel.openApp()
            viewModel.unlockConfigGetAll()
            viewModel.getAiIntimacy()
            viewModel.findUserInfo()
        }

        viewModel.userInfoResult.observe(this) { it ->
            LogUtil.d(TAG, "userInfoResult: $it")
            LogUtil.d(TAG, "isNoRisk : " + App.isNoRisk())
        }

        viewModel.openAppResult.observe(this) { it ->
            LogUtil.d(TAG, "openAppResult: $it")
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_ADS_DIALOG_SHOW.value,
                "other",
                "userInto",
                "广告页",
                "ad-广告",
                "",
                "",
                "启动页",
                ""
            )
        }
    }

    /**
     * Null until a fragment is built. Reward callbacks, onResume and onDestroy all reach it
     * through safe calls.
     */
    var splashFragment: SplashFragment? = null

    private lateinit var splashListener: SplashFragment.SplashEventListener

    /**
     * Guards routeAfterFrontAds so repeated completion callbacks start navigation only once.
     */
    private var routing = false

    private fun routeAfterFrontAds() {
        if (routing) return
        routing = true
        showLoadingDialog()
        lifecycleScope.launch {
            val shouldTriggerForceGuide = viewModel.refreshGateAfterFrontAds()
            // The suspend call can outlast the activity, so nothing is navigated or dismissed once
            // it is finishing or destroyed.
            if (isFinishing || isDestroyed) return@launch
            dismissLoadingDialog()
            if (shouldTriggerForceGuide) {
                LogUtil.d(TAG, "front ads done -> force guide")
                BehaviorTracker.track(
                    BehaviorTrigger.AI_FORCE_AD_COMPLETE,
                    "other",
                    "前置广告页",
                    ""
                )
                startActivity(Intent(this@SplashAdsActivity, VestForceGuideActivity::class.java))
            } else {
                // A GUIDANCE value of 0, which is also the default when unset, opens
                // GuidanceActivity1; any other value opens MainActivity.
                if (SpUtil.getInt(this@SplashAdsActivity, "GUIDANCE", 0) == 0) {
                    startActivity(Intent(this@SplashAdsActivity, GuidanceActivity1::class.java))
                } else {
                    startActivity(Intent(this@SplashAdsActivity, MainActivity::class.java))
                }
            }
            // Reached after every navigation branch, so this screen leaves the back stack once
            // routing completes.
            finish()
        }
    }

    private fun handleLogin() {
        // Login is requested only when loadBoxId delivers a non-null value; with null, nothing is
        // sent.
        loadBoxId {
            it?.let {
                viewModel.login(adId ?: "0")
            }
        }
    }


    /**
     * The delegate receives the index of the ad about to be watched: with 2 already seen, it gets
     * 3. It also receives the loading dialog shown just above.
     */
    private fun showRewardedVideoAd(hasLookAdNum: Int) {
        showLoadingDialog()
        AdShowManager.showRewardAd(this, object : RewardAdStateDelegate(
            adsViewModel, AdTrigger.AI_FIRST_REWARDED.value, adGroupId , true, hasLookAdNum + 1,  loadingDialog
        ) {
            // Tracked per ad object, so a valid reward on one ad never credits another.
            var isComplete = false
            override fun onAdClose(ecpm: AdEcpmInfo?, transactionId: String?) {
                super.onAdClose(ecpm, transactionId)
                // The fragment's callbacks are removed on every close. The count is advanced only
                // if onReward reported a valid reward first.
                splashFragment?.removeCallback()
                if (isComplete) {
                    splashFragment?.addNum()
                }
            }

            override fun onReward(
                ecpm: AdEcpmInfo?,
                transactionId: String?,
                isRewardValid: Boolean,
                rewardType: Int,
                extraInfo: Bundle?
            ) {
                super.onReward(ecpm, transactionId, isRewardValid, rewardType, extraInfo)
                if (isRewardValid) isComplete = true
            }


        }, false)
    }

    private fun switchFragment(targetFragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // Uses add rather than replace, so each call places another fragment in frame_layout
        // without removing earlier ones.
        transaction.add(R.id.frame_layout, targetFragment)
        transaction.commit()
    }


    /**
     * 预加载激励广告和插屏广告
     */
    private fun preLoad() {
        // The rewarded ad is preloaded immediately, and the interstitial follows 300 ms later on
        // the main handler.
        AdShowManager.preRewardAd(this)
        getMainHandler().postDelayed({
            AdShowManager.preIntersAd(this)
        }, 300)
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        // Keeps retrying configuration on every resume until allConfigResult has set the flag.
        if (initAllConfigSuccess.not()) {
            viewModel.loadAllConfiguration()
        }
        splashFragment?.updata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the fragment's callbacks so none keep running after this activity is gone.
        splashFragment?.removeCallback()
    }
}
