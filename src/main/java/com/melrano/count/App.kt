/*
 * Sets up the process-wide state that the rest of the app reads through the companion object: the
 * instance, the shared view models, the tracked foreground activity, the user record, and the
 * channel and risk values kept in SpUtil. onCreate installs the crash reporter and the process
 * lifecycle observer and starts several SDKs, then preloads fonts on a background thread. Through
 * ProcessLifecycleOwner, each move to the foreground logs a behavior, may start IntersTimer,
 * offers a return interstitial and starts KeepAliveService. Each move to the background cancels
 * the timer and logs a behavior. The ad and web-ad SDKs start only when initADSDK or initWebAd is
 * called.
 */
package com.melrano.count

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import com.cssky.adadapter.AdManager
import com.cssky.adadapter.config.AdConfig
import com.cssky.adadapter.config.AdPlatformType
import com.cssky.adadapter.config.PlacementID
import com.cssky.adadapter.listener.AdSdkInitCallback
import com.github.gzuliyujiang.oaid.DeviceIdentifier
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.Config
import com.melrano.count.ad.IntersTimer
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.common.DeviceIDManager
import com.melrano.count.common.utils.CrashHandler
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.NetworkMonitor
import com.melrano.count.common.utils.RemoteFontManager
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.repository.SystemRepository
import com.melrano.count.service.KeepAliveService
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.home.HomeViewModel
import com.melrano.count.viewmodel.login.LoginViewModel
import com.moge.webutil.Callback
import com.moge.webutil.WebAdConfig
import com.moge.webutil.WebAdSDK
import com.umeng.commonsdk.UMConfigure
import kotlinx.coroutines.runBlocking

/**
 * Acts as its own ViewModelStoreOwner, so view models taken from it are shared by every screen for
 * as long as the process lives.
 */
class App : Application(), ViewModelStoreOwner, DefaultLifecycleObserver {

    /**
     * These four process lifecycle hooks only call the interface defaults; onStart and onStop
     * further down do the real work.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    companion object {
        /**
         * The JvmName keeps the generated getter from clashing with the JVM signature of
         * getInstance() below. The property is set only in onCreate, so reading it earlier throws.
         */
        @get:JvmName("instance")
        lateinit var instance: App
            private set
        /**
         * Only the ad SDK success callback sets initAdSdkSuccess, and nothing here resets it.
         * webAdSdkInitSuccess is set by both outcomes of initWebAd.
         */
        var initAdSdkSuccess = false
        var webAdSdkInitSuccess = false

        fun getInstance(): App = instance

        /**
         * The activity last started or resumed; pause and destroy clear it.
         */
        val currentActivity: Activity?
            get() = getInstance().currentActivity

        /**
         * The getter is renamed for the same reason as instance: a plain getAdsViewModel getter
         * would collide with this function.
         */
        fun getAdsViewModel(): AdsViewModel = getInstance().adsViewModel

        /** The same as [getAdsViewModel], in the property form most screens use. */
        @get:JvmName("adsViewModel")
        val adsViewModel: AdsViewModel get() = getAdsViewModel()

        fun getLoginViewModel(): LoginViewModel = getInstance().loginViewModel

        /**
         * Only the exact stored string "1" counts as risk-controlled. A missing key reads as the
         * default "0", so it gives false, as does any other value.
         */
        fun isRiskControlled(): Boolean {
            val riskStatus = SpUtil.getString(getInstance().applicationContext, "RISK_STATUS", "0")
            return riskStatus == "1"
        }

        fun isNoRisk(): Boolean = !isRiskControlled()

        /**
         * Starts as an empty UserInfoData until setUserInfo replaces it, so isVIP and
         * isHighValueUser answer from empty fields before login.
         */
        var userInfo: UserInfoData = UserInfoData()
            private set
        /**
         * Read in onStart to decide whether to start IntersTimer. Nothing in this class sets it to
         * true.
         */
        var canStartIntersTimer = false

        private const val TIER_HIGH_VALUE = "HIGH_VALUE"

        /**
         * The constant is the receiver, so a null tierCode compares as false and no exception is
         * thrown. "high_value" matches because case is ignored.
         */
        fun isHighValueUser(): Boolean {
            return TIER_HIGH_VALUE.equals(userInfo.tierCode, ignoreCase = true)
        }

        /**
         * A member flag of true wins at once. Otherwise expireTime must parse as "yyyy-MM-dd
         * HH:mm:ss" and lie strictly after the local time now, so an expiry equal to now is
         * already false. A null value, a missing value or a value in any other format also gives
         * false.
         */
        fun isVIP(): Boolean {
            return if (userInfo.member == true) {
                true
            } else {
                val expireTime = userInfo.expireTime ?: return false
                try {
                    val formatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                    val expireDateTime = java.time.LocalDateTime.parse(expireTime, formatter)
                    val now = java.time.LocalDateTime.now()
                    now.isBefore(expireDateTime)
                } catch (e: Exception) {
                    false
                }
            }
        }

        /** The same as [isVIP()], in the property form several screens use. */
        @get:JvmName("isVipNow")
        val isVIP: Boolean get() = isVIP()

        /**
         * A stored KEY_CHANNEL value overrides the R.string.channel resource, and an empty stored
         * string counts as unset. onCreate calls this before the first SDK pre-init, so instance
         * must already be assigned.
         */
        fun getChannel(): String {
            val customChannel = SpUtil.getString(getInstance().applicationContext, "KEY_CHANNEL", null)
            return if (!customChannel.isNullOrEmpty()) {
                customChannel
            } else {
                getInstance().resources.getString(R.string.channel)
            }
        }

        /**
         * Same override rule as getChannel, using KEY_SUB_CHANNEL_ID and the sub_channel_id
         * resource.
         */
        fun getSubChannelId(): String {
            val customSubChannelId = SpUtil.getString(getInstance().applicationContext, "KEY_SUB_CHANNEL_ID", null)
            return if (!customSubChannelId.isNullOrEmpty()) {
                customSubChannelId
            } else {
                getInstance().resources.getString(R.string.sub_channel_id)
            }
        }
    }

    private val appViewModelStore = ViewModelStore()
    /**
     * Each view model is built lazily on first access through ViewModelProvider(this), which
     * stores it in appViewModelStore. For example, the crash callback or onStart may be what first
     * creates homeViewModel.
     */
    private val adsViewModel: AdsViewModel by lazy { ViewModelProvider(this).get(AdsViewModel::class.java) }
    private val loginViewModel: LoginViewModel by lazy { ViewModelProvider(this).get(LoginViewModel::class.java) }
    private val homeViewModel: HomeViewModel by lazy { ViewModelProvider(this).get(HomeViewModel::class.java) }
    /**
     * Written only by the activity callbacks below and read by onStart when it shows the return
     * interstitial; it is null whenever no activity is between started and paused.
     */
    private var currentActivity: Activity? = null

    override fun getViewModelStore(): ViewModelStore = appViewModelStore

    var recordsId: String = ""

    override fun onCreate() {
        super<Application>.onCreate()
        // Assigned before everything else because getChannel and the other companion helpers read
        // instance during the steps that follow.
        instance = this
        LogUtil.d("App", "start -> ${System.currentTimeMillis()}")
        initCrashHandler()
        // Registering the process lifecycle owner is what makes onStart and onStop below run on
        // each foreground and background switch.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        registerActivityLifecycle()
        NetworkMonitor.init(this)
        DeviceIdentifier.register(this)
        DeviceIDManager.startCollectDeviceId()
        UMConfigure.preInit(this, resources.getString(R.string.um_appkey), getChannel())
        // Android requires each extra process that uses WebView to have its own data directory, so
        // any process other than the main package gets a suffix named after itself.
        if (packageName != getProcessName()) {
            WebView.setDataDirectorySuffix(getProcessName())
        }
        // Font download runs off the main thread so that onCreate does not wait for the network.
        Thread{
            // 初始化并预下载字体
            RemoteFontManager.preloadAll(applicationContext)
        }.start()
    }

    private fun registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            }

            // The process lifecycle sends ON_START while the first activity starts, before it
            // resumes, and App.onStart shows the return interstitial on this activity.
            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                LogUtil.d("onActivityResumed -> ${activity.localClassName}")
                currentActivity = activity
            }

            // The check avoids wiping a newer activity that resumed before the previous one's
            // pause or destroy callback arrived.
            override fun onActivityPaused(activity: Activity) {
                if (currentActivity == activity) {
                    currentActivity = null
                }
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity == activity) {
                    currentActivity = null
                }
            }
        })
    }

    /**
     * On a crash the callback first records an app-error behavior, then uploads the report inside
     * runBlocking, so the callback does not return until the upload finishes or fails. If
     * versionCode is missing from appInfo, "unknown" is sent instead.
     */
    private fun initCrashHandler() {
        val repository = SystemRepository()
        CrashHandler.getInstance().apply {
            init(this@App)
            setCrashReportCallback { crashInfo ->
                LogUtil.e("CrashHandler", "捕获到异常: ${crashInfo.exceptionName}")
                LogUtil.e("CrashHandler", crashInfo.stackTrace)

                homeViewModel.behaviorAdd(
                    triggerPoint = BehaviorTrigger.AI_APP_ERROR.value,
                    behaviorModule = "other",
                    behaviorType = "other",
                    behaviorTarget = "应用崩溃",
                    behaviorTargetType = "应用崩溃",
                    contentName = "",
                    contentDetail = "",
                    referer = "应用崩溃",
                    behaviorDetail = ""
                )

                // 获取版本信息
                val versionCode = crashInfo.appInfo["versionCode"] ?: "unknown"
                // 上传日志报告
                runBlocking {
                    // A failed upload is only logged, so an error here cannot escape from inside
                    // the crash handler.
                    try {
                        repository.uploadUserErrorLogs(crashInfo.toJsonString(), versionCode, "error")
                    } catch (e: Exception) {
                        LogUtil.e("CrashHandler", "Failed to upload crash logs: ${e.message}")
                    }
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        LogUtil.d("App", "应用进入前台")
        // The timer runs only once canStartIntersTimer has been set elsewhere, and onStop cancels
        // it again.
        if (App.canStartIntersTimer) {
            IntersTimer.start()
        }
        homeViewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.AI_APP_RECEPTION.value,
            behaviorModule = "other",
            behaviorType = "userInto",
            behaviorTarget = "APP切前台",
            behaviorTargetType = "APP切前台",
            contentName = "",
            contentDetail = "",
            referer = "APP切前台",
            behaviorDetail = ""
        )

        // currentActivity may be null here. The VIP flag is passed to showIntersAd, and startTimer
        // asks the delegate to restart the interstitial timer.
        AdShowManager.showIntersAd(
            currentActivity,
            object : IntersAdStateDelegate(
                viewModel = adsViewModel,
                triggerPoint = AdTrigger.AI_GROUND_RETURN_SHOW_INTERS.value,
                startTimer = true,
            ) {},
            App.isVIP(),
        )

        // 防止重复启动保活服务：若服务已在运行则跳过
        val isRunning = try {
            // Since Android 8.0 getRunningServices lists only the caller's own services, which is
            // enough to find KeepAliveService. If the lookup throws, the result is false and a
            // start is attempted.
            val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            @Suppress("DEPRECATION")
            am?.getRunningServices(Int.MAX_VALUE)?.any { it.service.className == KeepAliveService::class.java.name } == true
        } catch (e: Exception) {
            false
        }
        if (isRunning) {
            LogUtil.d("KeepAliveService", "服务已在运行，跳过启动")
            // This return skips only the service start, since the behavior log and the ad request
            // above have already run.
            return
        }
        KeepAliveService.start(this@App)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        LogUtil.d("App", "应用进入后台")

        // Cancelling on background stops the interstitial timer from firing while no activity is
        // visible.
        IntersTimer.cancel()
        homeViewModel.behaviorAdd(
            triggerPoint = BehaviorTrigger.AI_APP_BACKGROUND.value,
            behaviorModule = "other",
            behaviorType = "userClose",
            behaviorTarget = "APP切后台",
            behaviorTargetType = "APP切后台",
            contentName = "",
            contentDetail = "",
            referer = "APP切后台",
            behaviorDetail = ""
        )
    }

    /**
     * The callback runs only from onAdInitSuccess. On a failure callback or a thrown exception,
     * only a log line is written, so the caller's continuation never runs and initAdSdkSuccess
     * stays false.
     */
    fun initADSDK(callback: () -> Unit) {
        LogUtil.d("ADSDK init", "initADSDK -> ${System.currentTimeMillis()}")
        val adPlatform = AdPlatformType.TAKU
        // Each unit ID in Config maps to one ad format of the chosen platform.
        val adConfig = AdConfig(
            adPlatform,
            PlacementID(
                appId = Config.appId,
                appKey = Config.appKey,
                rewardUnitId = Config.rewardPlacementID,
                insertUnitId = Config.insertAdId,
                nativeUnitId = Config.feedPlacementID,
                bannerUnitId = Config.bannerAdId,
                splashUnitId = Config.splashAdId,
                openingAdUnitId = Config.csjSplashAdId,
            )
        )

        try {
            AdManager.init(this, adPlatform, adConfig, object : AdSdkInitCallback {
                override fun onAdInitSuccess() {
                    LogUtil.d("ADSDK", "init success  ${System.currentTimeMillis()}")
                    initAdSdkSuccess = true
                    callback.invoke()

                }

                override fun onAdInitFail(code: Int, msg: String?) {
                    LogUtil.d("ADSDK", "init error($code): $msg  ${System.currentTimeMillis()}")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.d("ADSDK", "init exception: ${e.message}  ${System.currentTimeMillis()}")
        }
    }

    /**
     * Replaces the shared record that isVIP and isHighValueUser read. Nothing here saves it, so it
     * must be set again after a process restart.
     */
    fun setUserInfo(userInfo: UserInfoData) {
        App.userInfo = userInfo
    }

    /**
     * The given WebView is handed to startWeb only after init succeeds. An error clears
     * webAdSdkInitSuccess, so a later retry that fails also resets the flag.
     */
    fun initWebAd(webView: WebView) {
        WebAdSDK.getInstance().init(
            App.getInstance(),
            WebAdConfig.Builder()
                .setType(2)
                .setCompanyId("YOUR_WEB_AD_COMPANY_ID")
                .build(),
            object : Callback() {
                override fun onSuccess() {
                    super.onSuccess()
                    webAdSdkInitSuccess = true
                    WebAdSDK.getInstance().startWeb(webView)
                }

                override fun onError(ex: Exception) {
                    super.onError(ex)
                    webAdSdkInitSuccess = false
                }
            })
    }
}
