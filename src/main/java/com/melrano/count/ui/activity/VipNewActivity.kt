/*
 * Two requests start together, the package list and the first-charge package id, and both answers
 * call showFirstCharge, so the gift entry appears whichever answer comes last. Either subscribe
 * button asks for a price, and that answer opens the pay page. Only a paid return from the pay
 * page triggers findUserInfo. The user-info answer then decides, through App.isVIP(), whether to
 * leave with RESULT_OK or stay with an updated label.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.App
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.member.MemberPackageData
import com.melrano.count.databinding.ActivityVipNewBinding
import com.melrano.count.manage.VestGateManager
import com.melrano.count.ui.adapter.MemberPackageAdapter
import com.melrano.count.viewmodel.VipViewModel

/**
 * 会员页：会员套餐与首充礼包，开通后去支付页（请求码 1001）。支付成功后刷新用户信息，
 * 成为会员即以 RESULT_OK 返回；从强制付费引导（extra vest_from_force_guide）进入时同时放行引导。
 */
class VipNewActivity : BaseActivity<ActivityVipNewBinding, VipViewModel>() {

    private val packageAdapter = MemberPackageAdapter()
    /**
     * The last package list received; it is empty until memberPackageResult arrives, so
     * showFirstCharge can find no gift before then.
     */
    private var packages: List<MemberPackageData> = emptyList()
    /**
     * Id of the first-charge gift package; it stays null until firstChargePackageResult arrives,
     * and while it is null the first-charge button sends nothing.
     */
    private var firstChargePackageId: Long? = null

    override fun getViewBinding(): ActivityVipNewBinding = ActivityVipNewBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<VipViewModel> = VipViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // The list is stored before showFirstCharge runs, because that lookup reads packages
        // rather than the observed value.
        viewModel.memberPackageResult.observe(this) { list ->
            packages = list
            packageAdapter.setData(list)
            showFirstCharge()
        }
        viewModel.firstChargePackageResult.observe(this) {
            firstChargePackageId = it
            showFirstCharge()
        }
        // The subscribe answer carries the price to pay. purchaseSource V5_MEMBER marks a
        // membership purchase, while the chat screen's coin packages send V5_COIN.
        viewModel.subscribeResult.observe(this) { data ->
            val intent = Intent(this, VipPayActivity::class.java)
            intent.putExtra("priceId", data.priceId)
            intent.putExtra("price", data.price)
            intent.putExtra("title", data.title)
            intent.putExtra("purchaseSource", "V5_MEMBER")
            // Request code 1001 is the one onActivityResult checks before it refreshes user info.
            startActivityForResult(intent, 1001)
        }
        // The label is refreshed first, so a user who is still not a member stays on this page and
        // sees the current state; only a member is sent back.
        viewModel.userInfoResult.observe(this) {
            showVipState()
            if (App.isVIP()) {
                // The force-guide flag is read from this activity's own launch intent. It is
                // marked done before setResult and finish.
                if (intent.getBooleanExtra("vest_from_force_guide", false)) VestGateManager.markForceGuideDone()
                setResult(RESULT_OK)
                finish()
            }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        super.initData()
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = packageAdapter
        showVipState()
        viewModel.memberPackageList()
        viewModel.firstCharge()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        // With no package selected, getSelected gives null and no request is made.
        binding.subscribe.setOnClickListener { packageAdapter.getSelected()?.let { viewModel.memberSubscribe(it.id) } }
        binding.firstCharge.setOnClickListener { firstChargePackageId?.let { viewModel.memberSubscribe(it) } }
    }

    private fun showVipState() {
        binding.vipState.text = if (App.isVIP()) "会员已开通" else "开通会员，畅聊无限"
    }

    /** The first-charge entry names its gift package once both the entry and the packages are in. */
    private fun showFirstCharge() {
        // A gift is found by id. Example: with packages 5 and 7 and a first-charge id of 7,
        // package 7 is shown. An id of 9, or either answer still missing, hides the entry.
        val gift = packages.firstOrNull { it.id == firstChargePackageId }
        binding.firstCharge.visibility = if (gift == null) View.GONE else View.VISIBLE
        // The text is set even when the view is hidden; with no gift the template would read null,
        // but the view is gone then.
        binding.firstCharge.text = "首充礼包：${gift?.packageName} ¥${gift?.price}"
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a paid return refreshes; a cancelled or failed pay page leaves the page as it was.
        if (requestCode == 1001 && resultCode == RESULT_OK) viewModel.findUserInfo()
    }
}
