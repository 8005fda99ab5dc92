/*
 * Payment methods are fetched when the page opens and held for the method dialog, which gets null
 * if it is opened before they arrive. Choosing a channel places an order with the launch extras.
 * The returned order number is kept, and the status query runs at once and again on every resume
 * while an order number is set. Any status other than PAID only shows the unpaid text, so the
 * order stays open for the next resume query.
 */
package com.melrano.count.ui.activity

import android.widget.FrameLayout
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.databinding.ActivityVipPayBinding
import com.melrano.count.ui.dialog.PaymentMethodDialog
import com.melrano.count.viewmodel.CurrencyViewModel

/**
 * 支付页：为商品（extras priceId、price、title、purchaseSource）选支付方式并下单，再查询支付结果；
 * 已支付则以 RESULT_OK 返回，否则显示未完成。
 */
class VipPayActivity : BaseActivity<ActivityVipPayBinding, CurrencyViewModel>() {

    /**
     * Null until paymentMethodListResult arrives; it is handed to the dialog as it is.
     */
    private var paymentMethods: List<PayEntranceMethodData>? = null
    /**
     * Set by each payment answer and never cleared here, so every later resume queries the latest
     * order again.
     */
    private var orderNo: String? = null

    override fun getViewBinding(): ActivityVipPayBinding = ActivityVipPayBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<CurrencyViewModel> = CurrencyViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.paymentMethodListResult.observe(this) { paymentMethods = it }
        viewModel.paymentResult.observe(this) { data ->
            orderNo = data.orderNo
            // The status is asked as soon as the order exists.
            queryPayment()
        }
        viewModel.queryPaymentResult.observe(this) { status ->
            if (status == "PAID") {
                setResult(RESULT_OK)
                finish()
            } else {
                binding.payResult.setText(R.string.pay_unpaid)
            }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        super.initData()
        binding.title.text = intent.getStringExtra("title")
        // A missing price extra shows as ¥null, because the string template prints null.
        binding.price.text = "¥${intent.getStringExtra("price")}"
        viewModel.paymentMethodList()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.payButton.setOnClickListener { showPaymentMethodDialog() }
    }

    private fun showPaymentMethodDialog() {
        val dialog = PaymentMethodDialog(this, paymentMethods)
        dialog.tipListener = object : PaymentMethodDialog.TipListener {
            override fun button() {
                // If no channel is chosen, button() returns early through the toast call and the
                // dialog stays open.
                val payChannel = dialog.getSelectedPayChannel()
                    ?: return ToastUtil.showMessage(getString(R.string.pay_choose_method))
                dialog.dismiss()
                // Missing extras are sent as empty strings rather than null.
                viewModel.initiationOfPaymentsV3(
                    intent.getStringExtra("priceId").orEmpty(), intent.getStringExtra("purchaseSource").orEmpty(), payChannel
                )
            }

            // Closing the method dialog has no side effect here.
            override fun close() {}

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                AdShowManager.showNativeAd(
                    this@VipPayActivity, nativeAdView!!,
                    NativeAdStateDelegate(App.getAdsViewModel(), AdTrigger.AI_TIP_DIALOG_BOTTOM.value), App.isVIP()
                )
            }
        }
        dialog.show()
    }

    /**
     * Billing is not rebuilt, so no pay app opens: the result is asked as soon as the order exists,
     * and again each time the screen comes back to the front while the order is open.
     */
    override fun onResume() {
        super.onResume()
        // Nothing is asked before the first order exists.
        if (orderNo != null) queryPayment()
    }

    private fun queryPayment() {
        // The let makes this a no-op while orderNo is null.
        orderNo?.let { viewModel.queryPaymentResult(it) }
    }
}
