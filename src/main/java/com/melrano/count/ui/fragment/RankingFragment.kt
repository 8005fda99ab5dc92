/*
 * Shows records in a two-column grid, fetched from HomeViewModel one page at a time. The refresh,
 * load-more and visibility handlers share pageNo with the result observer. Each request sends
 * pageNo, a pageSize of 10 and the stored GENDER value (0 if unset). The observer replaces the
 * list when pageNo is 1 and appends to it otherwise. An item click records stats and behaviour,
 * then opens the chat screen through V5UnlockManager.
 */
package com.melrano.count.ui.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.melrano.count.App
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.data.model.remote.user.RecordsData
import com.melrano.count.databinding.FragmentRankingBinding
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.adapter.RankingAdapter
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.home.HomeViewModel

/**
 * 排行榜
 */
class RankingFragment : BaseFragment<FragmentRankingBinding, HomeViewModel>() {
    private var rankingAdapter: RankingAdapter? = null

    /**
     * Counts load-more pulls over the fragment's lifetime; neither refresh nor refresh() resets
     * it.
     */
    private var loadMoreCount=0

    private val TAG = "RankingFragment"
    private var pageNo = 1
    private val pageSize = 10
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentRankingBinding {
        return FragmentRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.contentAiAdConfigPageResult.observe(this) {
            LogUtil.d(TAG,"contentAiAdConfigPageResult: $it")
            // The observer checks pageNo when the result arrives, not the page that was asked for.
            // When it is 1, the whole list is replaced and redrawn.
            if (pageNo == 1){
                rankingAdapter?.setData(it.records)
                rankingAdapter?.notifyDataSetChanged()
            }else{
                rankingAdapter?.addData(it.records)
                // Marks the page's rows as inserted at the end. For example, 17 rows after a page
                // of 7 gives start 10 and count 7.
                rankingAdapter?.notifyItemRangeInserted(rankingAdapter?.dataBean?.size?.minus(it.records.size) ?:0,it.records.size)
            }
        }

    }


    override fun initData() {
        super.initData()
        rankingAdapter = RankingAdapter(mContext)
        // Two columns, scrolling vertically.
        val gridLayoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.adapter = rankingAdapter
        rankingAdapter?.setOnItemClickListener(object :RankingAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, dataBean: RecordsData?) {
                // If dataBean or its id is null, toString gives the text "null", and that text is
                // sent as the id.
                viewModel.contentAiAdClickStatAdd(dataBean?.id.toString(),"ranking")
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_RANKING_ITEM_CLICK.value,
                    "other",
                    "userClick",
                    "排行榜",
                    "排行榜点击",
                    "",
                    "",
                    "启动页",
                    ""
                )
                // The chat screen opens only from this callback, carrying the record id as
                // "aiAdConfigId". context?.let skips the launch if the fragment is no longer
                // attached.
                V5UnlockManager.unlock(requireActivity(), V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER, dataBean?.id, dataBean?.id.toString(), AdTrigger.AI_RANKING_FIRST_UNLOCK.value) {
                    context?.let { ctx ->
                        val intent = Intent(ctx, MainChatActivity::class.java)
                        intent.putExtra("aiAdConfigId", dataBean?.id.toString())
                        ctx.startActivity(intent)
                    }
                }            }

        })
        binding.refreshLayout.setOnRefreshListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_HOME_REFRESH.value,
                "other",
                "userClick",
                "排行榜",
                "下拉刷新",
                "",
                "",
                "启动页",
                ""
            )
            // Going back to page 1 makes the observer replace the list rather than append to it.
            pageNo = 1
            viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER",0),"")
            // The refresh animation stops right away; it does not wait for the result.
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // The page number goes up before the request, so the first pull asks for page 2.
            pageNo++
            loadMoreCount++
            viewModel.contentAiAdConfigPage(pageNo, pageSize,SpUtil.getInt(mContext, "GENDER",0),"")
            it.finishLoadMore()
            // Because the count is never reset, this fires once: on the fourth pull. The host
            // context is cast to MainActivity.
            if (loadMoreCount==4){
                (context as MainActivity).showFeedbackDialog()
            }
        }
        // The first load uses pageNo 1, so its result fills the list from scratch.
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext, "GENDER",0),"")
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_RANKING_SHOW.value,
            "other",
            "userInto",
            "排行榜",
            "排行榜展示",
            "",
            "",
            "启动页",
            ""
        )
    }

    /**
     * Each time the fragment becomes visible again, the list reloads from page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
        }
    }
    /**
     * Unlike pull-to-refresh, this logs no behaviour event and leaves loadMoreCount unchanged.
     */
    fun refresh(){
        pageNo = 1
        viewModel.contentAiAdConfigPage(pageNo, pageSize, SpUtil.getInt(mContext,"GENDER",0),"")

    }
}
