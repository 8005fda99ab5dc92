/*
 * Shows the user's paged message list with pull-to-refresh and load-more, and lets a row either
 * open a chat or play a reward ad that raises intimacy with that AI. Paging state (pageNo,
 * isRequesting, hasMore) is shared by the refresh and load-more listeners, refreshList and the
 * result and error observers: each request sets isRequesting, and exactly one observer clears it.
 * A successful intimacy increase reloads page one and opens AginUnlockDialog, whose callbacks show
 * interstitial, reward or native ads. The adapter is created in initData, so initData must run
 * before initClick and before any list result arrives.
 */
package com.melrano.count.ui.fragment.message

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.utils.CustomerUtils
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.message.MessageRecordData
import com.melrano.count.databinding.FragmentMessageBinding
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.role.FriendActivity
import com.melrano.count.ui.adapter.MessageAdapter
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.fragment.IntimacyRankingFragment
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.message.MessageViewModel

class MessageFragment : BaseFragment<FragmentMessageBinding, MessageViewModel>() {

    private val TAG = "MessageFragment"
    
    /**
     * Assigned only in initData; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var messageAdapter: MessageAdapter
    
    // 分页相关变量
    private var pageNo = 1
    /**
     * pageNo is the page most recently requested: it is raised before a load-more request and
     * lowered again if that request fails.
     */
    private val pageSize = 10
    /**
     * True from each messageList call until the list or error observer handles it, so requests
     * never overlap.
     */
    private var isRequesting = false
    private var hasMore = true
    /**
     * Set when a row's reward ad starts and read again when the follow-up dialog's reward ad
     * closes, so it outlives a single click.
     */
    internal var currentAiId = ""
    /**
     * Resolved on first use to the shared App instance rather than a fragment-scoped one.
     */
    private val adsViewModel: AdsViewModel by  lazy{
        App.adsViewModel
    }
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMessageBinding {
        return FragmentMessageBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<MessageViewModel> {
        return MessageViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        
        // 观察消息列表数据
        viewModel.messageListResult.observe(this) { data ->
            isRequesting = false
            
            // 结束刷新和加载状态
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()

            // 处理动态红点
            if (pageNo == 1) {
                // The moment red point is only updated from first-page results, so load-more pages
                // leave it as it is.
                binding.momentRedPoint.visibility = if (data.hasMomentUnread) View.VISIBLE else View.GONE
            }

            val newRecords = data.records
            
            // pageNo still holds the page that was requested, so it decides whether to replace or
            // append.
            if (pageNo == 1) {
                // 第一页：刷新数据
                messageAdapter.setData(newRecords)
                messageAdapter.notifyDataSetChanged()
            } else {
                // 后续页：追加数据
                val startInsertPosition = messageAdapter.itemCount
                // The insert position is read before addData; for example, 10 existing rows plus
                // 10 new rows notify the range starting at 10 with count 10.
                messageAdapter.addData(newRecords)
                if (newRecords.isNotEmpty()) {
                    messageAdapter.notifyItemRangeInserted(startInsertPosition, newRecords.size)
                }
            }
            
            // 更新加载更多状态
            hasMore = if (data.total > 0) {
                // When the server reports a total, paging stops once every record is loaded; for
                // example, total 25 stops after the third page brings itemCount to 25.
                messageAdapter.itemCount < data.total
            } else {
                // Without a total, a full page is taken to mean more may follow; for example, 7
                // records with pageSize 10 ends paging.
                newRecords.size >= pageSize
            }
            binding.classicsFooter.setNoMoreData(!hasMore)
            
            // 处理空状态
            binding.emptyLayout.visibility = if (pageNo == 1 && newRecords.isEmpty()) View.VISIBLE else View.GONE
        }

        viewModel.errorState.observe(this) {
            // Errors that arrive while no list request is pending are ignored, so errors from
            // other calls do not change the paging state.
            if (!isRequesting) return@observe
            isRequesting = false
            // Undoes the pageNo++ from load-more so the next attempt asks for the same page again;
            // page 1 is never lowered.
            if (pageNo > 1) {
                pageNo--
            }
            binding.refreshLayout.finishRefresh()
            binding.refreshLayout.finishLoadMore()
        }

        viewModel.submitUserFeedbackResult.observe(this) {
            if (it) {
                ToastUtil.showMessage("反馈成功")
            }
        }

        // Reloads from page one so the list shows the new intimacy, then passes the gained amount
        // to the dialog as text.
        viewModel.aiIntimacyAddResult.observe(this) {
            refreshList()
            showAginUnlockDialog(it.intimacyAdd.toString())
        }
    }

    override fun initData() {
        super.initData()
        setupImmersiveStatusBar()
        // 初始化适配器
        messageAdapter = MessageAdapter(requireActivity())
        
        // 初始化 RecyclerView
        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.apply {
            adapter = messageAdapter
            setLayoutManager(layoutManager)
        }
    }

    private fun setupImmersiveStatusBar() {
        // Applies the status bar height as top padding on the title bar; left, right and bottom
        // padding are reset to 0.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            val statusHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            // Skips setPadding when the value is already correct, so repeated inset passes do not
            // trigger another layout.
            if (binding.titleBar.paddingTop != statusHeight) {
                binding.titleBar.setPadding(0, statusHeight, 0, 0)
            }
            insets
        }
        // Asks the system to dispatch insets now, so the listener runs even if they were already
        // delivered.
        ViewCompat.requestApplyInsets(rootView)
    }

    override fun initClick() {
        super.initClick()
        
        // 下拉刷新
        binding.refreshLayout.setOnRefreshListener {
            // While a request is pending, the spinner is closed without sending a second request.
            if (isRequesting) {
                binding.refreshLayout.finishRefresh()
                return@setOnRefreshListener
            }
            pageNo = 1
            isRequesting = true
            viewModel.messageList(pageNo, pageSize)
        }
        
        // 上拉加载更多
        binding.refreshLayout.setOnLoadMoreListener {
            if (isRequesting) {
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            // With no more data, the footer's no-more state is reapplied and nothing is requested.
            if (!hasMore) {
                binding.classicsFooter.setNoMoreData(true)
                binding.refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            }
            pageNo++
            isRequesting = true
            viewModel.messageList(pageNo, pageSize)
        }
        
        messageAdapter.setOnItemClickListener(object : MessageAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View?,
                position: Int,
                dataBean: MessageRecordData?
            ) {
                if (dataBean != null) {
                    val context = requireActivity()
                    val intent = Intent(context, MainChatActivity::class.java)
                    // The chat screen receives the row's aiId as a string under the "aiAdConfigId"
                    // key.
                    intent.putExtra("aiAdConfigId", dataBean.aiId.toString())
                    context.startActivity(intent)
                }
            }

            override fun lookAds(dataBean: MessageRecordData?) {
                // A null row or aiId stores an empty string, which is then sent to aiIntimacyAdd
                // unchanged.
                currentAiId = dataBean?.aiId?.toString() ?: ""
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                AdShowManager.showRewardAd(requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_CHAT_RECORD_INTIMACY_UP.value,
                        adGroupId,
                        loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                        onResult = { _ ->
                            viewModel.aiIntimacyAdd(currentAiId, "reward_video")
                        }
                    ) {
                        // Calls isRewardArrived after the parent's close handling; the intimacy
                        // request itself goes through onResult.
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            isRewardArrived()
                        }
                    },
                    false
                )
            }
        })
        
        binding.moment.setOnClickListener {
            val intent = Intent(requireActivity(), FriendActivity::class.java)
            requireActivity().startActivity(intent)
        }
        
        binding.customer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }
        
        // 去聊天按钮点击事件，跳转到首页
        binding.btnFindChat.setOnClickListener {
            val activity = activity
            if (activity is com.melrano.count.ui.activity.MainActivity) {
                activity.switchToHomeFragment()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 刷新消息列表，从聊天页面返回时会刷新
        refreshList()
    }
    
    /**
     * 刷新消息列表数据
     */
    private fun refreshList() {
        // When a request is pending, this returns without queuing anything, so an onResume that
        // overlaps an earlier load does not send a second request.
        if (isRequesting) return
        pageNo = 1
        isRequesting = true
        viewModel.messageList(pageNo, pageSize)
    }
    /**
     * num is the intimacy gain shown in the dialog; a new ad group id is created for every dialog.
     */
    fun showAginUnlockDialog( num :String) {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AginUnlockDialog(requireActivity(), num)
        dialog.tipListener = object : AginUnlockDialog.TipListener {
            override fun close() {
                // Closing the dialog shows an interstitial ad, with App.isVIP passed on to
                // AdShowManager.
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                        startTimer = true
                    ) {},
                    App.isVIP
                )
            }

            override fun lookAds() {

                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId,
                        loadingDialog = (activity as BaseActivity<*, *>).loadingDialog,
                        onResult = { _ -> }
                    ) {
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Intimacy is added only when the reward counts as earned, not on
                            // every close.
                            if (isRewardArrived()) {
                                // The AI id falls back from currentAiId to
                                // IntimacyRankingFragment.aiId and then to MainActivity.aiId; for
                                // example, a blank currentAiId with a ranking id of "42" sends
                                // "42".
                                val targetAiId =
                                    currentAiId.takeIf { it.isNotBlank() }
                                        ?: IntimacyRankingFragment.aiId
                                        ?: MainActivity.aiId
                                        ?: ""
                                // When every source is blank or null, no request is sent.
                                if (targetAiId.isNotBlank()) {
                                    this@MessageFragment.viewModel.aiIntimacyAdd(targetAiId, "reward_video")
                                }
                            }
                        }
                    },
                    false
                )
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // The dialog supplies the container that the native ad is shown in.
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!,
                    object :
                        NativeAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_INTIMACY_UP_DIALOG_NATIVE.value,

                            ) {},
                    App.isVIP
                )
            }
        }
        // The listener is attached before show, so no callback can fire without it.
        dialog.show()

    }
}
