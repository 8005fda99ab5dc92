/*
 * Shows a full-screen coin purchase dialog with packages loaded from CoinRepository in a
 * two-column grid, a countdown to midnight and a buyer count grown from random hourly increments.
 * onCreate looks up the views, then init starts the package load, the day countdown and the buyer
 * count. Two CountDownTimers drive the periodic text updates and are cancelled in dismiss. Tapping
 * a package calls selectPackage, while tapping its price marks that position selected and calls
 * clickPackage. Callers read the choice through getSelectedPackage.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.R
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.repository.CoinRepository
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.adapter.CurrencyPackageBean
import com.melrano.count.ui.adapter.PurchaseCurrencyAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 购买币弹窗
 */
class PurchaseCurrencyDialog(context: Context) : Dialog(context, R.style.FullScreenDialog) {
    private val TAG = "PurchaseCurrencyDialog"

    private var back: ImageView? = null
    private var close: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var goVip: RelativeLayout? = null
    private var countdownTimer: CountDownTimer? = null

    private var purchaseCurrencyAdapter: PurchaseCurrencyAdapter? = null

    /**
     * Set through setTipListener; while it is null, the dialog's callbacks go nowhere.
     */
    private var tipListener: TipListener? = null

    interface TipListener {
        fun close()
        fun selectPackage(dataBean: CurrencyPackageBean?)
        fun clickPackage(dataBean: CurrencyPackageBean?)
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_purchase_currency)
        FontManager.applyFontByTag(window?.decorView)

        back = this.findViewById<ImageView?>(R.id.back)
        close = this.findViewById<ImageView?>(R.id.close)
        recyclerView = this.findViewById<RecyclerView?>(R.id.recyclerView)
        goVip = this.findViewById<RelativeLayout?>(R.id.goVip)

        init()
    }

    private fun init() {
        initPackageList()
        startDayCountdown()
        initPeopleNum()

        close?.setOnClickListener { dismiss() }
        back?.setOnClickListener { dismiss() }
    }

    private fun initPackageList() {
        purchaseCurrencyAdapter = PurchaseCurrencyAdapter()
        recyclerView?.layoutManager = GridLayoutManager(context, 2)
        recyclerView?.adapter = purchaseCurrencyAdapter

        // 从API加载套餐
        GlobalScope.launch(Dispatchers.Main) {
            // The coroutine runs on the main dispatcher, so setData reaches the adapter on the UI
            // thread. Any exception is only logged, and the adapter gets no data from this call.
            try {
                val beans = CoinRepository().packages().map { CurrencyPackageBean.from(it) }.toMutableList()
                purchaseCurrencyAdapter?.setData(beans)
            } catch (e: Exception) {
                LogUtil.e(TAG, "coin packages error", e)
            }
        }

        // Opens the VIP screen and then dismisses, which also fires the listener's close.
        goVip?.setOnClickListener {
            context.startActivity(Intent(context, VipNewActivity::class.java))
            dismiss()
        }

        purchaseCurrencyAdapter?.setOnItemClickListener(object : PurchaseCurrencyAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: CurrencyPackageBean
            ) {
                tipListener?.selectPackage(dataBean)
            }
        })
        purchaseCurrencyAdapter?.setOnPriceClickListener(object : PurchaseCurrencyAdapter.OnPriceClickListener {
            override fun onPriceClick(
                view: View?,
                position: Int,
                dataBean: CurrencyPackageBean
            ) {
                // On a price tap, the position is marked selected before the listener runs; a
                // plain item tap does not change the selection here.
                purchaseCurrencyAdapter?.setSelectedIndex(position)
                tipListener?.clickPackage(dataBean)
            }
        })
    }

    /**
     * The preferences outlive each dialog instance and keep the day stamp, the last counted hour
     * and the current count.
     */
    private val peopleNumPrefs by lazy { context.getSharedPreferences("currency_people_num", Context.MODE_PRIVATE) }
    private var peopleNumTimer: CountDownTimer? = null

    /**
     * On the first open of each calendar day, the count resets to 2000 to 2200 (nextInt(201) is 0
     * to 200) and the hour to 0. The catch-up below then adds the hours already passed today.
     */
    private fun initPeopleNum() {
        val now = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())
        val savedDate = peopleNumPrefs.getString(KEY_PEOPLE_DATE, null)
        if (now != savedDate) {
            peopleNumPrefs.edit()
                .putString(KEY_PEOPLE_DATE, now)
                .putInt(KEY_PEOPLE_NUM, 2000 + Random.nextInt(201))
                .putInt(KEY_PEOPLE_HOUR, 0)
                .apply()
        }
        refreshPeopleNum()
        updatePeopleNumText()
        startPeopleNumTimer()
    }

    /**
     * Adds one step for each hour between the stored hour and now. For example, stored hour 0 with
     * count 2100 at 03:xx takes three steps of 500 to 800, ending at 3600 to 4500.
     */
    private fun refreshPeopleNum() {
        val nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        var lastHour = peopleNumPrefs.getInt(KEY_PEOPLE_HOUR, 0)
        var num = peopleNumPrefs.getInt(KEY_PEOPLE_NUM, 0)
        // Once the cap is reached, only the hour is recorded, so later calls do no catch-up work.
        if (num >= MAX_PEOPLE_NUM) {
            peopleNumPrefs.edit().putInt(KEY_PEOPLE_HOUR, nowHour).apply()
            return
        }
        while (lastHour < nowHour && num < MAX_PEOPLE_NUM) {
            lastHour++
            num += 500
            num += Random.nextInt(301)
            // Clamps each step, so the stored count never exceeds MAX_PEOPLE_NUM.
            num = Math.min(num, MAX_PEOPLE_NUM)
        }
        peopleNumPrefs.edit().putInt(KEY_PEOPLE_NUM, num).putInt(KEY_PEOPLE_HOUR, lastHour).apply()
    }

    private fun updatePeopleNumText() {
        val num = peopleNumPrefs.getInt(KEY_PEOPLE_NUM, 0)
        val tv = findViewById<TextView>(R.id.peopleNum)
        tv?.text = if (num >= MAX_PEOPLE_NUM) "抢购人数：9999+" else "抢购人数：" + num
    }

    /**
     * Fires once at the next top of the hour, then refreshes and schedules itself again, which
     * forms a chain that dismiss breaks. Because the tick interval equals the delay, onTick does
     * no work.
     */
    private fun startPeopleNumTimer() {
        peopleNumTimer?.cancel()
        val next = Calendar.getInstance().apply {
            add(Calendar.HOUR_OF_DAY, 1)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // For example, at 14:37:20 the next target is 15:00:00, so the delay is 22 min 40 s.
        val delay = next.timeInMillis - System.currentTimeMillis()
        peopleNumTimer = object : CountDownTimer(delay, delay) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                refreshPeopleNum()
                updatePeopleNumText()
                startPeopleNumTimer()
            }
        }.start()
    }

    /**
     * Counts down to the coming midnight with one tick per second, and restarts itself in
     * onFinish.
     */
    private fun startDayCountdown() {
        countdownTimer?.cancel()
        // Setting HOUR_OF_DAY to 24 on a lenient Calendar rolls over to 00:00 of the next day.
        val tomorrow24 = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 24)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val millisInFuture = tomorrow24.timeInMillis - System.currentTimeMillis()
        countdownTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val tv = findViewById<TextView>(R.id.countdownTime)
                tv?.text = "限时倒计时：" + formatRemainTime(millisUntilFinished)
            }

            override fun onFinish() {
                // 到点后重启，继续计时到次日24:00
                startDayCountdown()
            }
        }.start()
    }

    /**
     * For example, 3,725,000 ms becomes 3725 s, which formats as 01：02：05 with the full-width
     * colons used in the format string.
     */
    private fun formatRemainTime(millis: Long): String {
        val totalSeconds = millis / 1000
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        val s = totalSeconds % 60
        return String.format("%02d：%02d：%02d", h, m, s)
    }

    fun getSelectedPackage(): CurrencyPackageBean? = purchaseCurrencyAdapter?.getSelected()

    /**
     * The timers are cancelled before super.dismiss, so no onTick or onFinish updates the views
     * afterwards.
     */
    override fun dismiss() {
        countdownTimer?.cancel()
        countdownTimer = null
        peopleNumTimer?.cancel()
        peopleNumTimer = null
        super.dismiss()
        tipListener?.close()
    }

    companion object {
        private const val KEY_PEOPLE_DATE = "people_date"
        private const val KEY_PEOPLE_HOUR = "people_hour"
        private const val KEY_PEOPLE_NUM = "people_num"
        /**
         * This is both the growth cap and the point at which the text switches to 9999+.
         */
        private const val MAX_PEOPLE_NUM = 9999
    }
}
