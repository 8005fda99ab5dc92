/*
 * Wires the search screen: typing requests suggestions, while tapping a suggestion or the search
 * button runs a query whose results fill two horizontal lists. The intimacy role list is loaded at
 * start and refreshed on demand; each result is kept in roles and forwarded to any open
 * SelectRoleDialog. Role taps go through the unlock flow before opening chat, and scene taps open
 * a role picker whose listener is a separate class.
 */
package com.melrano.count.ui.fragment.search

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.App
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.databinding.FragmentSearchBinding
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.adapter.square.SquareSceneAdapter
import com.melrano.count.ui.adapter.square.SquareTopRecommendAdapter
import com.melrano.count.ui.dialog.square.SelectRoleDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.square.SquareViewModel
import kotlin.jvm.internal.Ref

/**
 * 搜索（广场顶部）：输入时给出联想词，搜索角色与场景；角色解锁后进入聊天，场景经选角色弹框进入场景聊天。
 */
class SearchFragment : BaseFragment<FragmentSearchBinding, SquareViewModel>() {

    /**
     * The shared ads view model held on App, fetched on first use.
     */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    private lateinit var roleAdapter: SquareTopRecommendAdapter
    private lateinit var sceneAdapter: SquareSceneAdapter
    /** The roles with the user's intimacy, for the scene role picker. */
    private var roles: List<AIDetailsData> = emptyList()
    /**
     * The role picker now shown, if any, so that a refreshed role list can reach it; its dismiss
     * listener clears it.
     */
    private var selectRoleDialog: SelectRoleDialog? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentSearchBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = SquareViewModel::class.java

    override fun initObserver() {
        // Replaces the suggestion labels with the words of each result.
        viewModel.searchSuggestResult.observe(this) { binding.suggest.setLabels(it.words) }
        viewModel.searchQueryResult.observe(this) {
            roleAdapter.setData(it.roles)
            roleAdapter.notifyDataSetChanged()
            sceneAdapter.setData(it.scenes)
            sceneAdapter.notifyDataSetChanged()
            // The adapters are refilled first, so an empty result clears both lists before the
            // toast.
            if (it.roles.isEmpty() && it.scenes.isEmpty()) ToastUtil.showMessage("没有找到相关的角色或场景")
        }
        viewModel.intimacyListResult.observe(this) {
            roles = it
            // Forwarding keeps an open picker in step after the refresh it asked for.
            selectRoleDialog?.onRoleListUpdated(it)
        }
    }

    override fun initData() {
        roleAdapter = SquareTopRecommendAdapter(mContext)
        binding.roleList.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        binding.roleList.adapter = roleAdapter
        sceneAdapter = SquareSceneAdapter(mContext)
        binding.sceneList.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        binding.sceneList.adapter = sceneAdapter
        // Loads the roles for the scene picker, with an empty string and null; scene pickers use
        // the same call as their refresh.
        viewModel.intimacyList("", null)
    }

    override fun initClick() {
        // Blank input clears the labels locally without a request; every other edit sends one
        // suggestion request per change.
        binding.keyword.doAfterTextChanged {
            val keyword = it.toString().trim()
            if (keyword.isEmpty()) binding.suggest.setLabels(emptyList()) else viewModel.searchSuggest(keyword)
        }
        binding.suggest.setOnLabelClickListener { _, data, _ ->
            binding.keyword.setText(data.toString())
            search()
        }
        binding.search.setOnClickListener { search() }
        roleAdapter.setOnItemClickListener(object : SquareTopRecommendAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: PlazaPopularityData) {
                // Opening chat is passed as the callback of the unlock flow, with the role id as
                // the aiAdConfigId string extra.
                V5UnlockManager.unlock(
                    requireActivity(), V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER, dataBean.aiId,
                    dataBean.aiId.toString(), AdTrigger.AI_ALL_FIRST_UNLOCK.value
                ) {
                    startActivity(Intent(requireActivity(), MainChatActivity::class.java).putExtra("aiAdConfigId", dataBean.aiId.toString()))
                }
            }
        })
        // A scene type ending in 2 picks two roles, one ending in 3 picks three; others open nothing.
        sceneAdapter.setOnItemClickListener(object : SquareSceneAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MultiSceneData) {
                // A null sceneType also takes the else branch and returns, because the safe call
                // gives null.
                val type = when (dataBean.sceneType?.takeLast(1)) { "2" -> 0; "3" -> 1; else -> return }
                // The tip listener is given this shared holder, so it can reach the dialog it is
                // attached to.
                val dialog = Ref.ObjectRef<SelectRoleDialog>()
                dialog.element = SelectRoleDialog(requireActivity(), dataBean, roles, type) { viewModel.intimacyList("", null) }
                dialog.element.setTipListener(SearchRoleTipListener(this@SearchFragment, dialog))
                // Clears the field only if it still points to this dialog, so a newer picker
                // opened in the meantime stays tracked.
                dialog.element.setOnDismissListener { if (selectRoleDialog == dialog.element) selectRoleDialog = null }
                selectRoleDialog = dialog.element
                dialog.element.show()
            }
        })
    }

    private fun search() {
        val keyword = binding.keyword.text.toString().trim()
        // Trims before checking, so input of spaces alone shows the toast and sends no query.
        if (keyword.isEmpty()) ToastUtil.showMessage("请输入关键词") else viewModel.searchQuery(keyword)
    }
}
