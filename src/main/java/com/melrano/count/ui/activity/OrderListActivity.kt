/*
 * Shows the user's member orders in a paged list with pull-to-refresh and load-more. loadOrders
 * requests page pageNum from the view model. The page observer replaces the list on page 1 or
 * appends otherwise, toggles the empty view and sets the footer's no-more state. isLoading blocks
 * overlapping requests and is cleared by either the result or the error observer, and the error
 * observer also steps pageNum back after a failed load-more.
 */
package com.melrano.count.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.TimeUtil
import com.melrano.count.data.model.remote.member.V5MemberOrderItemData
import com.melrano.count.databinding.ActivityOrderListBinding
import com.melrano.count.ui.adapter.OrderBean
import com.melrano.count.ui.adapter.OrderListAdapter
import com.melrano.count.viewmodel.OrderListViewModel
import java.util.Locale

/**
 * 订单列表页：分页拉取订单、上拉加载更多、下拉刷新。
 */
class OrderListActivity : BaseActivity<ActivityOrderListBinding, OrderListViewModel>() {

    private var orderListAdapter: OrderListAdapter? = null
    /**
     * One-based page index, raised before a load-more request and reset to 1 on refresh.
     */
    private var pageNum = 1
    private val pageSize = 20
    /**
     * True from request until a result or error arrives; blocks new requests meanwhile.
     */
    private var isLoading = false

    override fun getViewBinding() = ActivityOrderListBinding.inflate(layoutInflater)

    override fun getViewModelClass() = OrderListViewModel::class.java

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        initOrderList()
        initRefresh()
        loadOrders()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.memberOrderPageResult.observe(this) { page ->
            isLoading = false
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()

            val list = page.records.map { it.toOrderBean() }
            if (pageNum == 1) {
                orderListAdapter?.setData(list.toMutableList())
            } else {
                orderListAdapter?.addData(list)
            }
            // The empty view appears only when the first page comes back empty.
            binding.emptyLayout.visibility = if (pageNum == 1 && list.isEmpty()) View.VISIBLE else View.GONE

            val hasMore = hasMore(
                current = page.current,
                pages = page.pages,
                total = page.total,
                currentSize = list.size
            )
            binding.classicsFooter.setNoMoreData(!hasMore)
        }
        viewModel.errorState.observe(this) {
            // Only acts while a request is outstanding. pageNum is rolled back so the next
            // load-more retries the same page, e.g. a failure on page 3 leaves pageNum at 2.
            if (isLoading) {
                if (pageNum > 1) {
                    pageNum--
                }
                isLoading = false
                binding.refreshLayout.finishRefresh()
                binding.refreshLayout.finishLoadMore()
            }
        }
    }

    private fun initOrderList() {
        orderListAdapter = OrderListAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = orderListAdapter
    }

    private fun initRefresh() {
        binding.refreshLayout.setOnRefreshListener {
            pageNum = 1
            binding.classicsFooter.setNoMoreData(false)
            loadOrders()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            if (isLoading) {
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            pageNum++
            loadOrders()
        }
    }

    private fun loadOrders() {
        if (isLoading) {
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
            return
        }
        isLoading = true
        viewModel.memberOrderPage(pageNum = pageNum, pageSize = pageSize)
    }

    private fun hasMore(current: Long, pages: Long, total: Long, currentSize: Int): Boolean {
        // Prefers the server's page count, then its total, then a full-page rule. Example: pages
        // 0, total 45, pageNum 2 gives 2 × 20 = 40 < 45, so more remain; with neither set, a page
        // of 20 items assumes another page.
        if (pages > 0L) return current < pages
        if (total > 0L) return pageNum.toLong() * pageSize < total
        return currentSize >= pageSize
    }

    private fun V5MemberOrderItemData.toOrderBean(): OrderBean {
        // Uses the pay time when it is non-blank, otherwise the order time.
        val timeRaw = payTime?.takeIf { it.isNotBlank() } ?: orderTime
        return OrderBean(
            orderNo,
            packageName = packageName,
            displayOrderNo = orderNo,
            createTime = formatTime(timeRaw),
            amount = String.format(Locale.CHINA, "%.2f", amount),
            statusName = statusName,
            comicRechargeUserId = comicRechargeUserId
        )
    }

    private fun formatTime(raw: String?): String {
        val value = raw?.takeIf { it.isNotBlank() } ?: return ""
        // If formatting throws, the raw string is shown unchanged.
        return runCatching { TimeUtil.formatToFullDateTime(value) }.getOrElse { value }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
    }
}
