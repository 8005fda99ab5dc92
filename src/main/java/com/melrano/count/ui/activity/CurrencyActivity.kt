/*
 * Asks CurrencyViewModel for the coin balance, the coin packages and the first-charge gift
 * eligibility at start, and renders each as it arrives: the balance text, a two-column package
 * grid, and a gift tip shown only when qualified. Tapping a package's price selects it and opens
 * VipPayActivity with request code 1001. A RESULT_OK return from that request reloads the balance
 * and the eligibility.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.databinding.ActivityCurrencyBinding
import com.melrano.count.ui.adapter.CurrencyPackageBean
import com.melrano.count.ui.adapter.PurchaseCurrencyAdapter
import com.melrano.count.viewmodel.CurrencyViewModel

/**
 * 我的心动币：余额、首充赠币资格与心动币套餐；点套餐价格去支付页。
 */
class CurrencyActivity : BaseActivity<ActivityCurrencyBinding, CurrencyViewModel>() {

    /**
     * Created with the activity; its whole data list is replaced on each package result.
     */
    private val packageAdapter = PurchaseCurrencyAdapter()

    override fun getViewBinding(): ActivityCurrencyBinding = ActivityCurrencyBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<CurrencyViewModel> = CurrencyViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.coinBalanceResult.observe(this) { binding.balance.text = it.totalCoin.toString() }
        // A null package list clears the grid, because orEmpty turns it into an empty list.
        viewModel.coinPackageResult.observe(this) { list ->
            packageAdapter.setData(list.orEmpty().map { CurrencyPackageBean.from(it) }.toMutableList())
        }
        viewModel.buyGiftQualificationResult.observe(this) {
            binding.giftTip.visibility = if (it.qualified) View.VISIBLE else View.GONE
            // The text is set even while the tip is hidden, so it is ready once the qualification
            // flag turns on.
            binding.giftTip.text = "首次充值加赠${it.giftCoin}心动币"
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // Two columns, so packages appear two per row.
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = packageAdapter
        viewModel.coinBalance()
        viewModel.coinPackages()
        viewModel.buyGiftQualification()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        packageAdapter.setOnPriceClickListener(object : PurchaseCurrencyAdapter.OnPriceClickListener {
            override fun onPriceClick(view: View?, position: Int, dataBean: CurrencyPackageBean) {
                packageAdapter.setSelectedIndex(position)
                val intent = Intent(this@CurrencyActivity, VipPayActivity::class.java)
                // The id goes as a string; the title shows the coin count, so a 600-coin package
                // is titled "600心动币".
                intent.putExtra("priceId", dataBean.id.toString())
                intent.putExtra("price", dataBean.price)
                intent.putExtra("title", "${dataBean.coin}心动币")
                intent.putExtra("purchaseSource", "V5_COIN")
                // Request code 1001 is the one onActivityResult checks for.
                startActivityForResult(intent, 1001)
            }
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from this request triggers a refresh; the package list is not
        // reloaded.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            ToastUtil.showMessage("心动币已到账")
            viewModel.coinBalance()
            viewModel.buyGiftQualification()
        }
    }
}
