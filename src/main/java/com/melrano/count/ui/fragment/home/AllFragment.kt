/*
 * Shows a two-column, paged grid of recommended roles and runs the harem join flow from the card
 * buttons. initData sets up the adapter and asks HomeViewModel for page 1, using a gender value
 * read through SpUtil. The recommendAllResult observer replaces the list on page 1 and appends on
 * later pages. initClick connects card taps to screens, some behind a V5UnlockManager unlock, and
 * connects pull-to-refresh and load-more to paging. The harem flow shares currentAiId and
 * currentPosition: addHarem records them, and the check, expand and join observers find the role
 * again by id, chaining the check into an expand or join unlock.
 */
package com.melrano.count.ui.fragment.home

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
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.data.model.remote.user.RoleListData
import com.melrano.count.databinding.FragmentHomeAllBinding
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.harem.HaremGameListActivity
import com.melrano.count.ui.activity.role.RoleCenterActivity
import com.melrano.count.ui.adapter.home.HomeAllAdapter
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.home.HomeViewModel
import kotlin.text.toIntOrNull

/**
 * 首页 - 全部
 */
class AllFragment : BaseFragment<FragmentHomeAllBinding, HomeViewModel>() {

    /**
     * Assigned only in initData, so initClick and the observers throw if they touch it before
     * initData has run.
     */
    private lateinit var homeAllAdapter: HomeAllAdapter
    private val TAG = "AllFragment"
    /**
     * Page 1 means the next result replaces the list, and any higher page appends; load-more
     * raises it before each request, so two load-mores ask for page 3.
     */
    private var pageNo = 1
    private val pageSize = 10

    /** 当前操作的角色位置，用于后宫相关回调 */
    private var currentPosition: Int = -1

    /** 当前操作的角色 id；列表刷新后按它找回角色及其位置 */
    private var currentAiId: Int? = null

    /** The role the harem button was tapped on, found again by id, since a refresh may move its row. */
    private fun currentRole(): RoleListData? {
        // Also refreshes currentPosition, so the notifyItemChanged calls that follow hit the
        // role's current row; if a refresh moved it from row 4 to row 0, this yields 0, and when
        // no row has that id both values come back as -1 and null.
        currentPosition = homeAllAdapter.getDataBean().indexOfFirst { it.aiId == currentAiId }
        return homeAllAdapter.getDataBean().getOrNull(currentPosition)
    }

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeAllBinding {
        return FragmentHomeAllBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // Observed with the fragment as lifecycle owner, and the same handler serves first load,
        // refresh and load-more.
        viewModel.recommendAllResult.observe(this) {
            LogUtil.d(TAG, "recommendAllResult: $it")
            // An empty page leaves the list and its scroll position untouched and logs no exposure
            // event.
            if (it.records.isNotEmpty()) {
                if (pageNo == 1) {
                    homeAllAdapter.setData(it.records)
                    // Jumping to the top after a replace keeps a refresh from leaving the grid
                    // scrolled into rows that no longer match.
                    binding.recyclerView.scrollToPosition(0)
                } else {
                    homeAllAdapter.addData(it.records)
                }
                // A full redraw follows both a replace and an append, so row positions are never
                // notified one by one here.
                homeAllAdapter.notifyDataSetChanged()
                // An exposure event is sent once for each non-empty page that arrives.
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_HOME_EXPOSURE.value,
                    "other",
                    "other",
                    "精选页",
                    "首页图片曝光",
                    "",
                    "",
                    "启动页", ""
                )
            }
        }

        // 后宫加入成功
        viewModel.haremJoinResult.observe(this) {
            ToastUtil.showMessage("加入后宫成功")
            // A role no longer in the list, or none tapped yet, skips the update instead of
            // throwing.
            currentRole()?.let { character ->
                character.inHarem = true
                homeAllAdapter.notifyItemChanged(currentPosition)
                // A role with no id is opened with 0.
                HaremGameListActivity.start(requireContext(), character.aiId ?: 0, character.aiName, character.avatar)
            }
        }

        // 后宫状态校验结果
        viewModel.haremCheckJoinResult.observe(this) { data ->
            if (data.alreadyJoined) {
                // Reached when the server reports the role already joined even though its row said
                // otherwise; the row is corrected and the harem list opens, the same as after a
                // join.
                ToastUtil.showMessage("已在后宫中")
                val character = currentRole()
                if (character != null) {
                    character.inHarem = true
                    homeAllAdapter.notifyItemChanged(currentPosition)
                    HaremGameListActivity.start(requireContext(), character.aiId ?: 0, character.aiName, character.avatar)
                }
            } else if (data.needExpand) {
                // No free palace slot: the expand unlock runs first, and haremExpandResult then
                // carries on into the join unlock.
                showAddPalaceDialog()
            } else {
                // Uses the id recorded by addHarem before it sent the check request, so a refresh
                // in between cannot change the role.
                showAddHaremDialog(currentAiId.toString())
            }
        }

        // 宫殿扩展成功
        viewModel.haremExpandResult.observe(this) {
            ToastUtil.showMessage("宫殿增加成功")
            // Expansion only frees a slot, so the flow continues into the join unlock for the same
            // role that started the check.
            showAddHaremDialog(currentAiId.toString())
        }
    }

    override fun initData() {
        super.initData()
        homeAllAdapter = HomeAllAdapter(mContext)
        // Two columns, scrolling vertically.
        val gridLayoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = gridLayoutManager
        binding.recyclerView.adapter = homeAllAdapter
        // The first page is loaded here, and gender defaults to 0 when it was never stored.
        viewModel.recommendAll(
            pageNo,
            pageSize,
            SpUtil.getInt(mContext, "GENDER", 0)
        )
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_All_SHOW.value,
            "other",
            "userInto",
            "精选页",
            BehaviorTrigger.AI_All_SHOW.desc,
            BehaviorTrigger.AI_All_SHOW.desc,
            "",
            "启动页", ""
        )
    }

    override fun initClick() {
        super.initClick()
        // The listener has four callbacks: card body, avatar, harem button and friends button,
        // each logging a click event with the role's id and name.
        homeAllAdapter.setOnItemClickListener(object : HomeAllAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击卡片主体-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页", ""
                )
                viewModel.contentAiAdClickStatAdd(
                    dataBean.aiId.toString(),
                    "featured"
                )
                // Chat opens only from the unlock callback; the grant it receives is ignored here.
                V5UnlockManager.unlock(
                    activity = requireActivity(),
                    point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    aiId = dataBean.aiId,
                    resourceId = dataBean.aiId.toString(),
                    adTrigger = AdTrigger.AI_ALL_FIRST_UNLOCK.value
                ) { _ ->
                    viewModel.behaviorAdd(
                        BehaviorTrigger.AI_RANK_ADS_DIALOG_UNLOCK.value,
                        "other",
                        "other",
                        "精选解锁弹窗",
                        "解锁成功",
                        "",
                        "",
                        "首页", ""
                    )
                    requireActivity().startActivity(
                        Intent(requireActivity(), MainChatActivity::class.java).apply {
                            // The id goes in as a string, so a role with a null id passes the text
                            // "null".
                            putExtra("aiAdConfigId", dataBean.aiId.toString())
                        }
                    )
                }
            }

            override fun goInfo(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击头像进入详情页-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页", ""
                )
                // The profile screen opens without any unlock.
                requireActivity().startActivity(
                    Intent(requireActivity(), RoleCenterActivity::class.java).apply {
                        putExtra("aiAdConfigId", dataBean.aiId.toString())
                    }
                )
            }

            override fun addHarem(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击加入后宫-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页", ""
                )

                // Stored before the request because the harem observers find the character by
                // its id when the result arrives, not from the clicked item.
                currentPosition = position
                currentAiId = dataBean.aiId
                // Only an explicit false starts the server check; any other value is treated as
                // already joined and opens the harem list at once.
                if (dataBean.inHarem == false) {
                    // The answer comes back through haremCheckJoinResult, which uses the
                    // currentAiId stored above.
                    viewModel.haremCheckJoin(dataBean.aiId.toString())
                } else {
                    ToastUtil.showMessage("已在后宫中")
                    HaremGameListActivity.start(requireContext(), dataBean.aiId ?: 0, dataBean.aiName, dataBean.avatar)
                }
            }

            override fun friend(view: View?, position: Int, dataBean: RoleListData) {
                viewModel.behaviorAdd(
                    BehaviorTrigger.AI_ALL_CARD_EVENT.value,
                    "other",
                    "userClick",
                    "全部页",
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    BehaviorTrigger.AI_ALL_CARD_EVENT.desc,
                    "点击朋友圈-${dataBean.aiId}-${dataBean.aiName}",
                    "启动页", ""
                )
                requireActivity().startActivity(
                    Intent(requireActivity(), RoleCenterActivity::class.java).apply {
                        putExtra("aiAdConfigId", dataBean.aiId.toString())
                        // Opens the same profile screen as goInfo, but on tab index 3.
                        putExtra("extra_tab_position", 3)
                    }
                )
            }
        })

        binding.refreshLayout.setOnRefreshListener {
            // A refresh restarts at page 1, so the result replaces the list instead of appending.
            pageNo = 1
            viewModel.recommendAll(
                pageNo,
                pageSize,
                SpUtil.getInt(mContext, "GENDER", 0)
            )
            // The indicator is stopped as soon as the request is sent, not when its result
            // arrives.
            binding.refreshLayout.finishRefresh()
        }

        binding.refreshLayout.setOnLoadMoreListener {
            // Raised before the request, so the next result is appended as the following page.
            pageNo++
            viewModel.recommendAll(
                pageNo,
                pageSize,
                SpUtil.getInt(mContext, "GENDER", 0)
            )
            binding.refreshLayout.finishLoadMore()
        }
    }

    /**
     * 刷新数据（供外部调用）
     */
    fun refresh() {
        // Resets to page 1 like pull-to-refresh, but leaves the refresh indicator untouched.
        pageNo = 1
        viewModel.recommendAll(
            pageNo,
            pageSize,
            SpUtil.getInt(mContext, "GENDER", 0)
        )
    }

    /** 加入后宫确认 → 解锁 */
    private fun showAddHaremDialog(aiId: String) {
        // Runs the join unlock for one role, and on a grant sends haremJoin with the grant's
        // operation id; the resource id is the grant's own unless it is null or blank, so a blank
        // one with aiId "12" sends "12". An id that is not a number gives a null aiId to the
        // unlock.
        V5UnlockManager.unlock(
            activity = requireActivity(),
            point = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId = aiId.toIntOrNull(),
            resourceId = aiId,
            adTrigger = AdTrigger.AI_ALL_ADD_HAREM_UNLOCK.value
        ) { grant ->
            viewModel.haremJoin(aiId, grant.operationId, grant.resourceId?.takeIf { it.isNotBlank() } ?: aiId)
        }
    }

    /** 宫殿不足，增加宫殿确认 → 解锁 */
    private fun showAddPalaceDialog() {
        // Runs the palace expansion unlock, using the unlock point's own code as the resource id,
        // and sends haremExpand with the grant's operation and resource ids; its result observer
        // then starts the join unlock.
        V5UnlockManager.unlock(
            activity = requireActivity(),
            point = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK,
            resourceId = V5UnlockPoint.AI_V5_HAREM_EXPAND_UNLOCK.code,
            adTrigger = AdTrigger.AI_ALL_ADD_PALACE_UNLOCK.value
        ) { grant ->
            viewModel.haremExpand(grant.operationId, grant.resourceId)
        }
    }
}
