/*
 * Collects three device identifiers (an OAID from DeviceID, a UMID from UMConfigure and a boxId
 * from SmAntiFraud), caches each in preferences through SpUtil and reports each to one registered
 * listener. startCollectDeviceId starts the OAID and boxId fetches, while initUMConfigure starts
 * UMID polling. Each fetch tries the cache or the SDK and retries a bounded number of times. It
 * then reports through a notify method; for OAID and boxId that method is guarded by a flag, so a
 * listener hears at most once until a get...Async call resets it. The get...Async methods answer
 * at once when a valid value is already held; otherwise they store the listener and, for OAID and
 * boxId, arm a main-thread timeout that forces a final answer.
 */
package com.melrano.count.common

import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.common.utils.DeviceUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.getMainHandler
import com.ishumei.smantifraud.SmAntiFraud
import com.umeng.commonsdk.UMConfigure
import java.util.Timer
import java.util.TimerTask

/**
 * 数美设备信息,采集oaid umid boxId
 */
object DeviceIDManager {
    private const val OAID_TIMEOUT_MS = 2000L
    private const val BOX_ID_TIMEOUT_MS = 3000L
    /**
     * OAID_MAX_RETRY of 2 means requestOaid runs at most three times per fetchOaid: the first call
     * plus two delayed retries.
     */
    private const val OAID_MAX_RETRY = 2
    private const val OAID_RETRY_DELAY_MS = 400L
    private const val BOX_ID_MAX_RETRY = 2
    private const val BOX_ID_RETRY_DELAY_MS = 700L
    /**
     * 数美风控信息
     */
    @Volatile private var smRiskListence: SmRiskListence? = null
    /**
     * 友盟UM
     */
    @JvmField
    var umid: String? = null
    /**
     * 安卓，广告商平台
     */
    var oaid: String? = null
    @Volatile
    var boxId: String? = null

    // 监听
    internal var umidListener: UmidListener? = null
    private var oaidListener: OaidListener? = null
    /**
     * These flags are set by the first notify call and cleared by getBoxIdAsync or getOaidAsync;
     * the retry and timeout paths check them so nothing more is sent once an answer has gone out.
     */
    @Volatile private var boxIdNotified = false
    @Volatile private var oaidNotified = false

    /**
     * These counters are reset to 0 at the start of each fetch and compared against the MAX_RETRY
     * constants.
     */
    private var oaidRetry = 0
    private var boxIdRetry = 0

    /**
     * UMID collection is not started here; it runs from initUMConfigure.
     */
    fun startCollectDeviceId(){
        fetchOaid()
        fetchBoxId()
    }

    /**
     * This replaces any earlier listener. With no valid boxId, it clears the flag and restarts the
     * 3000 ms timeout, so the listener hears either the SDK result through notifyBoxId or, at
     * timeout, the current boxId or the cached one.
     */
    fun getBoxIdAsync(boxIdListener: SmRiskListence?) {
        smRiskListence = boxIdListener
        if (DeviceUtil.isValidIdentity(boxId)) {
            boxIdListener?.getBoxId(boxId ?: "")
        } else {
            LogUtil.d("awaiting boxId get>>>")
            boxIdNotified = false
            getMainHandler().removeCallbacks(boxIdTimeoutRunnable)
            getMainHandler().postDelayed(boxIdTimeoutRunnable, BOX_ID_TIMEOUT_MS)
        }
    }

    /**
     * With no valid oaid, the listener gets onError "oaid timeout" after 2000 ms unless
     * requestOaid has reported first.
     */
    fun getOaidAsync(oaidListener: OaidListener?) {
        this.oaidListener = oaidListener
        if (DeviceUtil.isValidIdentity(oaid)) {
            oaidListener?.onSuccess(oaid ?: "")
        } else {
            LogUtil.d("awaiting oaid get>>>")
            oaidNotified = false
            getMainHandler().removeCallbacks(oaidTimeoutRunnable)
            getMainHandler().postDelayed(oaidTimeoutRunnable, OAID_TIMEOUT_MS)
        }
    }

    /**
     * Without an in-memory boxId, this falls back to the preferences copy written by fetchBoxId's
     * success path.
     */
    private val boxIdTimeoutRunnable = Runnable {
        notifyBoxId(boxId ?: cachedBoxId())
    }

    private val oaidTimeoutRunnable = Runnable {
        notifyOaidError("oaid timeout")
    }

    private fun cachedBoxId(): String = SpUtil.getString(App.instance, "BOX_ID", "") ?: ""

    /**
     * When no listener is registered, the flag is still set and the value is dropped; a later
     * getBoxIdAsync hands over the stored boxId directly if it is valid.
     */
    private fun notifyBoxId(value: String) {
        if (boxIdNotified) return
        boxIdNotified = true
        getMainHandler().removeCallbacks(boxIdTimeoutRunnable)
        val listener = smRiskListence
        if (listener == null) {
            LogUtil.e("smRiskListence 为空，boxId 已赋值，等待 getBoxIdAsync 补发: $value")
            return
        }
        listener.getBoxId(value)
    }

    private fun notifyOaidSuccess() {
        if (oaidNotified) return
        oaidNotified = true
        getMainHandler().removeCallbacks(oaidTimeoutRunnable)
        oaidListener?.onSuccess(oaid ?: "")
    }

    private fun notifyOaidError(errorMsg: String?) {
        if (oaidNotified) return
        oaidNotified = true
        getMainHandler().removeCallbacks(oaidTimeoutRunnable)
        oaidListener?.onError(errorMsg)
    }

    /**
     * The copy saved by requestOaid is loaded into oaid and returned; fetchOaid uses it to skip
     * the SDK call.
     */
    fun getCacheOaid(): String {
        val cached = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_OAID")
        oaid = cached
        return cached
    }

    fun getCacheUmid(): String {
        val cached = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_UMID")
        umid = cached
        return cached
    }

    /**
     * A valid cached OAID ends the fetch with no SDK request; otherwise the retry counter restarts
     * at 0.
     */
    private fun fetchOaid() {
        LogUtil.e("fetchOaid>>>>>>>")
        getCacheOaid()
        if (DeviceUtil.isValidIdentity(oaid)) return
        oaidRetry = 0
        requestOaid()
    }

    /**
     * The result is stored in oaid even when invalid, then it is either cached and reported or
     * passed to retryOaidOrGiveUp.
     */
    private fun requestOaid() {
        DeviceID.getOAID(App.instance, object : IGetter {
            override fun onOAIDGetComplete(result: String?) {
                LogUtil.e("getOaid: $result")
                oaid = result
                if (DeviceUtil.isValidIdentity(oaid)) {
                    SpUtil.putString(App.instance, "KEY_CACHED_OAID", oaid)
                    notifyOaidSuccess()
                    return
                }
                retryOaidOrGiveUp("oaid invalid")
            }

            override fun onOAIDGetError(error: Exception?) {
                LogUtil.e("getOaid error: " + error?.message)
                retryOaidOrGiveUp(error?.message)
            }
        })
    }

    /**
     * Example: the first failure sets oaidRetry to 1 and re-requests after 400 ms, and the second
     * sets it to 2. On the third failure, 2 is not below OAID_MAX_RETRY, so the error is reported.
     * The delayed block rechecks oaidNotified, so a timeout that answered in between stops the
     * retry.
     */
    private fun retryOaidOrGiveUp(errorMsg: String?) {
        if (oaidRetry < OAID_MAX_RETRY && !oaidNotified) {
            oaidRetry++
            LogUtil.w("getOaid retry $oaidRetry, reason=$errorMsg")
            getMainHandler().postDelayed({
                if (!oaidNotified) requestOaid()
            }, OAID_RETRY_DELAY_MS)
        } else {
            notifyOaidError(errorMsg)
        }
    }

    // 友盟
    fun initUMConfigure() {
        LogUtil.e("initUMConfigure>>>>>>>")
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        UMConfigure.init(
            App.instance,
            App.instance.resources.getString(R.string.um_appkey),
            App.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        fetchUmid()
    }
    /**
     * Unlike the other two, this arms no timeout; without a valid umid, the listener hears only
     * from fetchUmid's timer tasks.
     */
    fun getUmidAsync(umidListener: UmidListener?) {
        this.umidListener = umidListener
        if (DeviceUtil.isValidIdentity(umid)) {
            umidListener?.onSuccess(umid ?: "")
        } else {
            LogUtil.d("awaiting umid get>>>")
        }
    }
    /**
     * A valid cached UMID ends the fetch without calling umidListener.
     */
    private fun fetchUmid() {
        getCacheUmid()
        if (DeviceUtil.isValidIdentity(umid)) {
            LogUtil.d("cache umid: $umid >>>")
            return
        }
        // 每 200ms 轮询一次 umid，3 秒后超时
        val timer = Timer()
        // Both timer tasks share this flag, so the timeout task knows whether a poll already
        // succeeded.
        var polled = false
        timer.schedule(object : TimerTask() {
            override fun run() {
                // getUmid returns true for any non-null string, valid or not, so polling stops at
                // the first non-null result.
                if (getUmid()) {
                    polled = true
                    umidListener?.onSuccess(umid ?: "")
                    LogUtil.e("Timer cancel; getUmid success: $umid")
                    this.cancel()
                    timer.cancel()
                }
            }

        }, 0, 200)
        // This one-shot timer stops polling after 3000 ms, and reports a timeout only when no poll
        // has succeeded.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                if (polled) return
                LogUtil.e("Timer cancel; getUmid timeout")
                umidListener?.onError("getUmid timeout")
            }

        }, 3000)
    }

    /**
     * Only a valid UMID is written to preferences, but any non-null value counts as found.
     */
    private fun getUmid(): Boolean {
        umid = UMConfigure.getUMIDString(App.instance)
        LogUtil.e("getUmid: $umid")
        umid?.let {
            if (DeviceUtil.isValidIdentity(it)) {
                SpUtil.putString(App.instance, "KEY_CACHED_UMID", it)
            }
            return true
        }
        return false
    }

    private fun fetchBoxId() {
        // The callback is registered before create so that the first create's result is caught;
        // invalid ids and errors both go to retryCreateSmAntiFraud.
        SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
            override fun onSuccess(smId: String) {
                LogUtil.e("onSuccess boxId:", smId)
                if (!DeviceUtil.isValidIdentity(smId)) {
                    LogUtil.d("boxId invalid")
                    retryCreateSmAntiFraud(-1)
                    return
                }
                // boxId is assigned before notifyBoxId, so that if no listener exists yet,
                // getBoxIdAsync later finds it valid.
                boxId = smId
                SpUtil.putString(App.instance, "BOX_ID", smId)
                notifyBoxId(smId)
            }

            override fun onError(errCode: Int) {
                LogUtil.e("设备信息获取失败，onError: $errCode")
                retryCreateSmAntiFraud(errCode)
            }
        })
        boxIdRetry = 0
        createSmAntiFraud()
    }

    private fun createSmAntiFraud() {
        val smOption = SmAntiFraud.SmOption()
        smOption.organization = App.instance.resources.getString(R.string.sm_appid)
        smOption.appId = "default"
        smOption.publicKey = App.instance.resources.getString(R.string.sm_key)
        smOption.notCollect = HashSet()

        // create runs on its own thread. A false result or an exception is posted back to the main
        // thread for retry, while a successful create waits for the server-id callback.
        Thread {
            var created = false
            try {
                created = SmAntiFraud.create(App.instance, smOption)
            } catch (e: Exception) {
                LogUtil.e("数美设备信息:初始化异常 ${e.message}")
            }
            if (!created) {
                LogUtil.e("数美设备信息:初始化失败")
                getMainHandler().post { retryCreateSmAntiFraud(-1) }
            }
        }.start()
    }

    /**
     * Example: the first two failures set boxIdRetry to 1 and 2, each followed by a 700 ms delay.
     * The third failure reports the current or cached boxId. Nothing runs once a value has been
     * delivered.
     */
    private fun retryCreateSmAntiFraud(errCode: Int) {
        if (boxIdNotified) return
        if (boxIdRetry < BOX_ID_MAX_RETRY) {
            boxIdRetry++
            LogUtil.w("数美设备信息:重试 $boxIdRetry, errCode=$errCode")
            getMainHandler().postDelayed({
                if (!boxIdNotified) createSmAntiFraud()
            }, BOX_ID_RETRY_DELAY_MS)
        } else {
            notifyBoxId(boxId ?: cachedBoxId())
        }
    }

    /**
     * Only the listener references are dropped; the flags, counters and pending handler callbacks
     * remain, so pending timeouts still run but find no listener.
     */
    fun cleanListener() {
        smRiskListence = null
        oaidListener = null
        umidListener = null
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(errorMsg: String?)
    }

    /**
     * There is no error callback: boxId failures and timeouts still arrive through getBoxId with a
     * fallback value.
     */
    interface SmRiskListence {
        fun getBoxId(boxId: String)
    }

    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(errorMsg: String?)
    }
}
