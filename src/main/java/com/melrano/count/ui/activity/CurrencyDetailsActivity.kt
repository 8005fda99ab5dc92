/*
 * Shows a paged list of coin flow records fetched through CurrencyViewModel, with pull-to-refresh
 * and load-more. The pageNum field is shared state: refresh resets it to 1, load-more raises it
 * before the request, and a failure lowers it again. The page observer reads pageNum to decide
 * whether to replace the list or append to it, so pageNum must still hold the requested page when
 * the result arrives. Each record is mapped to a CurrencyDetailsBean with a fallback title and a
 * formatted time.
 */
package com.melrano.count.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.TimeUtil
import com.melrano.count.data.model.remote.coin.CoinFlowRecordData
import com.melrano.count.databinding.ActivityCurrencyDetailsBinding
import com.melrano.count.ui.adapter.CurrencyDetailsAdapter
import com.melrano.count.ui.adapter.CurrencyDetailsBean
import com.melrano.count.viewmodel.CurrencyViewModel

class CurrencyDetailsActivity : BaseActivity<ActivityCurrencyDetailsBinding, CurrencyViewModel>() {

    private var currencyDetailsAdapter: CurrencyDetailsAdapter? = null
    private var pageNum = 1
    private val pageSize = 20

    override fun getViewBinding(): ActivityCurrencyDetailsBinding {
        return ActivityCurrencyDetailsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CurrencyViewModel> {
        return CurrencyViewModel::class.java
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        FontManager.applyFont(binding.title, 2)
        initDetailsList()
        initRefresh()
        loadDetails()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.coinFlowPageResult.observe(this) { page ->
            val records = page?.records ?: return@observe
            val items = buildDetailsList(records)
            if (pageNum == 1) {
                currencyDetailsAdapter?.setData(items)
            } else {
                currencyDetailsAdapter?.addData(items)
            }
            // The empty view appears only when the first page has no rows; an empty later page
            // keeps it hidden.
            binding.emptyLayout.visibility = if (pageNum == 1 && items.isEmpty()) View.VISIBLE else View.GONE
            // A page shorter than pageSize is taken as the last one, e.g. 7 records out of 20
            // stops further load-more until a refresh clears the flag.
            if (records.size < pageSize) {
                binding.classicsFooter.setNoMoreData(true)
            }
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }
        viewModel.apiException.observe(this) {
            onRequestFailed()
        }
        viewModel.errorState.observe(this) {
            onRequestFailed()
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }

    private fun initDetailsList() {
        currencyDetailsAdapter = CurrencyDetailsAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = currencyDetailsAdapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            pageNum = 1
            // Clears the no-more-data flag set by a short page, so load-more works again after a
            // refresh.
            binding.classicsFooter.setNoMoreData(false)
            loadDetails()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // Raised before the request; onRequestFailed lowers it again if the request fails.
            pageNum += 1
            loadDetails()
        }
    }

    private fun loadDetails() {
        viewModel.coinFlowPage(pageNum, pageSize)
    }

    private fun onRequestFailed() {
        // If a load-more for page 3 fails, pageNum returns to 2 and the next load-more asks for
        // page 3 again; page 1 is never lowered.
        if (pageNum > 1) {
            pageNum -= 1
        }
        binding.refreshLayout.finishRefresh()
        binding.refreshLayout.finishLoadMore()
    }

    private fun buildDetailsList(records: List<CoinFlowRecordData>): List<CurrencyDetailsBean> {
        // The title uses sceneDesc, then bizTypeDesc, then an empty string, whichever is first
        // non-null.
        return records.map { item ->
            CurrencyDetailsBean(
                id = item.flowId.toString(),
                title = item.sceneDesc ?: item.bizTypeDesc ?: "",
                date = formatCreateTime(item.createTime),
                value = item.changeAmount,
                coinType = item.coinType.toString()
            )
        }
    }

    private fun formatCreateTime(createTime: String?): String {
        // If formatting throws, the raw time string is shown instead, and a null time becomes an
        // empty string.
        return try {
            TimeUtil.formatToFullDateTime(createTime)
        } catch (e: Exception) {
            createTime.orEmpty()
        }
    }
}
