/*
 * Builds and drives the square screen. initData creates the adapters and lists, initClick wires
 * every tap, and initObserver redraws views when SquareViewModel's results arrive. The category
 * choice is held in tabPosition (0 popularity, 1 multi-scene, 2 story). Picking a category swaps
 * the shared grid adapter and requests that category's tags; the tag observer then selects the
 * first tag and loads the list. Tag clicks, pull-to-refresh, load-more and onResume all reuse
 * tabPosition, currentTagId, page and size to send the same three-way request. Creating a role,
 * entering a multi-person scene and joining the harem are gated behind reward ads or
 * V5UnlockManager before the next activity starts.
 */
package com.melrano.count.ui.fragment.square

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.IntersAdStateDelegate
import com.melrano.count.ad.adaction.NativeAdStateDelegate
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.utils.CustomerUtils
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.data.model.remote.square.PlazaPopularityData
import com.melrano.count.data.model.remote.square.PlazaTagOptionsData
import com.melrano.count.data.model.remote.square.StoryListData
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.databinding.FragmentSquareBinding
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.ChatRecordActivity
import com.melrano.count.ui.activity.chat.GroupChatActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.ui.activity.chat.PlotChatActivity
import com.melrano.count.ui.activity.chat.ThereChatActivity
import com.melrano.count.ui.activity.chat.TwoChatActivity
import com.melrano.count.ui.activity.harem.HaremGameListActivity
import com.melrano.count.ui.activity.role.FriendActivity
import com.melrano.count.ui.activity.role.RoleCenterActivity
import com.melrano.count.ui.activity.square.CreatePlotChatActivity
import com.melrano.count.ui.activity.square.CreateRoleActivity
import com.melrano.count.ui.activity.square.CreateSceneActivity
import com.melrano.count.ui.adapter.square.SquareClassTabAdapter
import com.melrano.count.ui.adapter.square.SquarePlotAdapter
import com.melrano.count.ui.adapter.square.SquareRightLabelAdapter
import com.melrano.count.ui.adapter.square.SquareRoleAdapter
import com.melrano.count.ui.adapter.square.SquareSceneAdapter
import com.melrano.count.ui.adapter.square.SquareSceneRoleAdapter
import com.melrano.count.ui.adapter.square.SquareTopRecommendAdapter
import com.melrano.count.ui.dialog.chat.SpacesItemDecoration
import com.melrano.count.ui.dialog.square.SelectRoleDialog
import com.melrano.count.viewmodel.square.SquareViewModel

/**
 * getViewBinding and getViewModelClass supply the binding and view model to BaseFragment.
 * initObserver, initData and initClick override its setup hooks.
 */
class SquareFragment : BaseFragment<FragmentSquareBinding, SquareViewModel>() {
    companion object {
        /**
         * TAB_LIKE and TAB_CREATE only select between the two header tabs in selectTab. They are
         * separate from tabPosition, which indexes the three category tabs.
         */
        private const val TAB_LIKE = 0
        private const val TAB_CREATE = 1

        val MINE_REQUEST_CODE = 90

        /**
         * These live in the companion, so every instance of this fragment shares them. They hold
         * the last custom scene delivered by multiSceneMyCustomResult and stay 0 until that result
         * arrives; sceneStartChat sends RoomId exactly as stored.
         */
        var RoomId = 0
        var SceneId = 0
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSquareBinding {
        // attachToParent is false: the container supplies layout params only, and the fragment
        // adds the returned root itself.
        return FragmentSquareBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<SquareViewModel> {
        return SquareViewModel::class.java
    }

    /**
     * Set by the host through setOnTabSelectedListener. While it is null, the header tab clicks
     * only restyle this fragment.
     */
    private var onTabSelectedListener: ((Int) -> Unit)? = null
    private var classTabAdapter: SquareClassTabAdapter? = null
    private var topRecommendAdapter: SquareTopRecommendAdapter? = null
    private var squareRoleAdapter: SquareRoleAdapter? = null
    private var squareSceneAdapter: SquareSceneAdapter? = null
    private var squarePlotAdapter: SquarePlotAdapter? = null
    private var rightLabelAdapter: SquareRightLabelAdapter? = null
    private var squareSceneRoleAdapter: SquareSceneRoleAdapter? = null
    /**
     * Records the aiId of the last character tapped in the top recommendations or the role grid.
     */
    private var currentAiId: String? = null
    /**
     * True while the dropdown label list is expanded. The pull button flips it together with the
     * arrow rotation and which label view is visible.
     */
    private var isPull = false
    /**
     * Index of the selected category tab, read by every reload path to pick the request. It starts
     * at 0 to match the role adapter set on the grid in initData.
     */
    private var tabPosition = 0
    /**
     * Page number starting at 1. Refresh, tab and tag changes and onResume reset it to 1, and
     * load-more raises it. The role and scene results replace the rows on page 1 and append on
     * later pages.
     */
    private var page = 1
    private var size = 10
    /**
     * Id of the selected tag, 0 until the first tag options arrive. Each non-empty tag list
     * overwrites it with the id of that list's first entry.
     */
    private var currentTagId = 0
    /**
     * Latest intimacy list. Each new SelectRoleDialog receives it when built.
     */
    private var aIDetailsDatas: List<AIDetailsData> = mutableListOf()
    /**
     * Kept so a dropdown label click can map its position back to a tag id.
     */
    private var tagOptionsList: List<PlazaTagOptionsData> = mutableListOf()
    /**
     * The select-role dialog currently open, if any, so that new intimacy lists reach it. Its
     * dismiss listener clears this field.
     */
    private var currentSelectRoleDialog: SelectRoleDialog? = null
    // 生成广告组id
    val roleGroupId = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Reward ads watched toward the role-create unlock in this instance. A successful unlock
     * resets it to 0.
     */
    private var roleAdsNum = 0
    /**
     * Number of ads needed to unlock role creation, read once from the CUSTOM_ROLE_CREATE unlock
     * config. It falls back to 1 when the config or its adCount is null.
     */
    private var createRoleNum = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")?.adCount ?: 1
    //全局统一广告
    internal val adsViewModel by lazy {
        App.adsViewModel
    }

    override fun initObserver() {
        super.initObserver()
        // Each new tag list refreshes both label views. If the list is non-empty, index 0 is
        // selected in both. With an empty list, currentTagId keeps its old value and the load
        // below still runs with it.
        viewModel.plazaTagOptionsResult.observe(this){
            LogUtil.d("plazaTagOptionsResult",it.toString())
            tagOptionsList = it.toMutableList()
            // The dropdown takes only the names, so a position from it must be mapped back through
            // tagOptionsList.
            binding.downLabelRecyclerView.setLabels(it.map { it.tagName })
            //给文字标题设置自定义字体
            FontManager.applyFont(binding.downLabelRecyclerView, 0)
            rightLabelAdapter?.setData(it)
            rightLabelAdapter?.notifyDataSetChanged()
            if (it.isNotEmpty()) {
                currentTagId = it[0].id
                binding.downLabelRecyclerView.setSelects(listOf(0))
                rightLabelAdapter?.setSelectedPosition(0)
                rightLabelAdapter?.notifyItemChanged(0)
            }
            // Loads the active tab's list with the chosen tag. The story tab passes only the tag
            // id and is not paged.
            when (tabPosition) {
                0 -> {
                    viewModel.plazaPopularity(currentTagId, page, size)
                }

                1 -> {
                    viewModel.multiSceneList(currentTagId, page, size)
                }

                2 -> {
                    viewModel.storyList(currentTagId)
                }
            }
        }
        viewModel.plazaGuessYouLikeResult.observe(this){
            LogUtil.d("plazaGuessYouLikeResult",it.toString())
            topRecommendAdapter?.setData(it)
            topRecommendAdapter?.notifyDataSetChanged()
        }
        // Page 1 replaces the rows and later pages append. page must therefore still hold the
        // requested value when this result arrives.
        viewModel.plazaPopularityResult.observe(this) {
            if (page == 1) {
                squareRoleAdapter?.setData(it)
            } else {
                squareRoleAdapter?.addData(it)
            }
            squareRoleAdapter?.notifyDataSetChanged()
        }
        // currentAiId was set by addHarem before the unlock started; its row is found again, as a
        // resume reloads page 1. If it is not in the current list, the observer stops after the
        // toast: it marks no row and opens no game list.
        viewModel.haremJoinResult.observe(this) {
            ToastUtil.showMessage("加入后宫成功")
            currentPosition = squareRoleAdapter?.getDataBean()?.indexOfFirst { it.aiId.toString() == currentAiId } ?: -1
            val item = squareRoleAdapter?.getDataBean()?.getOrNull(currentPosition) ?: return@observe
            item.joinedHarem = true
            squareRoleAdapter?.notifyItemChanged(currentPosition)
            HaremGameListActivity.start(requireContext(), item.aiId, item.aiName, item.avatar)
        }
        // Page 1 replaces the scene rows and later pages append, as the role rows do.
        viewModel.multiSceneListResult.observe(this) {
            LogUtil.d("storyListResult",it.toString())
            if (page == 1) {
                squareSceneAdapter?.setData(it.records)
            } else {
                squareSceneAdapter?.addData(it.records)
            }
            squareSceneAdapter?.notifyDataSetChanged()
        }
        viewModel.storyListResult.observe(this) {
            LogUtil.d("storyListResult",it.toString())
            squarePlotAdapter?.setData(it)
            squarePlotAdapter?.notifyDataSetChanged()
        }
        // Receives the outcome of customRoleUnlock(roleGroupId) from the topCreate ad flow. On
        // true, the counter returns to 0 and the tip is hidden, so the next topCreate tap skips
        // the ad branch, and role creation opens. On false, the counter and tip are left
        // unchanged.
        viewModel.customRoleUnlockResult.observe(this){
            if (it) {
                roleAdsNum = 0
                binding.createRoleTip.setText("$roleAdsNum/$createRoleNum  完成${createRoleNum} 个视频任务，则解锁新增")
                binding.createRoleTip.setVisibility(View.INVISIBLE)
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        CreateRoleActivity::class.java
                    )
                )
            }
        }
        // needUnlock only toggles the tip. topCreate later reads that visibility to choose between
        // showing an ad and opening role creation directly.
        viewModel.customCreatePermissionResult.observe(this) { permission ->
            if (permission.needUnlock) {
                binding.createRoleTip.setVisibility(View.VISIBLE)
            } else {
                binding.createRoleTip.setVisibility(View.INVISIBLE)
            }
        }
        // A user who already created a scene sees that scene instead of the create entry, and its
        // contents are fetched. Otherwise only the create entry shows.
        viewModel.multiSceneCreatePermissionResult.observe(this) { permission ->
            LogUtil.d("multiSceneCreatePermissionResult", permission.toString())
            if (permission.created) {
                binding.createCustomScene.setVisibility(View.GONE)
                binding.showCustomScene.setVisibility(View.VISIBLE)
                viewModel.multiSceneMyCustom()
            } else {
                binding.createCustomScene.setVisibility(View.VISIBLE)
                binding.showCustomScene.setVisibility(View.GONE)
            }
        }
        // Fills the character strip. It also stores the room and scene ids in the companion, where
        // sceneStartChat reads them.
        viewModel.multiSceneMyCustomResult.observe(this) { customScene ->
            squareSceneRoleAdapter?.setData(customScene.characterList)
            squareSceneRoleAdapter?.notifyDataSetChanged()
            RoomId = customScene.roomId
            SceneId = customScene.sceneId
        }
        // Keeps the list for dialogs built later and pushes it into the open dialog, if any. This
        // is how the dialog's own refresh callback, which calls intimacyList, gets its update.
        viewModel.intimacyListResult.observe(this) { list ->
            LogUtil.d("intimacyListResult",list.toString())
            aIDetailsDatas = list
            currentSelectRoleDialog?.onRoleListUpdated(list)
        }
    }

    /**
     * initClick attaches listeners through these adapter fields with ?., so those listeners take
     * effect only if the adapters were already created here.
     */
    override fun initData() {
        super.initData()
        selectTab(TAB_LIKE)
        classTabAdapter = SquareClassTabAdapter(mContext)
        // The order of these three titles matches tabPosition 0, 1 and 2 used throughout.
        classTabAdapter?.updateData(mutableListOf("人气榜","多人场景","剧情故事"))
        binding.classTab.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        binding.classTab.setAdapter(classTabAdapter)
        topRecommendAdapter = SquareTopRecommendAdapter(mContext)
        binding.topRecommend.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        binding.topRecommend.setAdapter(topRecommendAdapter)

        squareRoleAdapter = SquareRoleAdapter(mContext)
        squareSceneAdapter = SquareSceneAdapter(mContext)
        squarePlotAdapter = SquarePlotAdapter(mContext)
        // One two-column grid serves all three category tabs; only its adapter is swapped.
        binding.recyclerView.setLayoutManager(GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false))
        binding.recyclerView.setAdapter(squareRoleAdapter)
        rightLabelAdapter = SquareRightLabelAdapter(mContext)
        binding.rightLabelRecyclerView.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        binding.rightLabelRecyclerView.setAdapter(rightLabelAdapter)
        squareSceneRoleAdapter = SquareSceneRoleAdapter(mContext)
        binding.sceneRoleRecyclerView.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
        binding.sceneRoleRecyclerView.setAdapter(squareSceneRoleAdapter)
        // SpacesItemDecoration - margin = 0, space = 8dp
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            mContext.resources.displayMetrics
        ).toInt()

        val space = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            mContext.resources.displayMetrics
        ).toInt()

        binding.sceneRoleRecyclerView?.addItemDecoration(SpacesItemDecoration(margin, space))
        // Starting progress text. With createRoleNum 3 it begins with 0/3.
        binding.createRoleTip.setText("0/$createRoleNum  完成${createRoleNum} 个视频任务，则解锁新增")
        binding.sceneTip.setVisibility(View.GONE)
        // First tag request, for the popularity tab. Its observer then picks the first tag and
        // loads the role grid.
        viewModel.plazaTagOptions("popularity")
        viewModel.plazaGuessYouLike()
        viewModel.customCreatePermission()
        viewModel.multiSceneCreatePermission()
        // Preloads the list handed to select-role dialogs, so the first dialog does not start
        // empty.
        viewModel.intimacyList("",null)
        // Reports the page view under the square event trigger.
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_SQUARE_EVENT.value, "other", "userInto", "广场页面",
            BehaviorTrigger.AI_SQUARE_EVENT.desc, BehaviorTrigger.AI_SQUARE_EVENT.desc,
            "广场页面展示", "首页", ""
        )
        FontManager.applyFont(binding.labelTitleText)
        FontManager.applyFont(binding.createCustomSceneTip)
        FontManager.applyFont(binding.sceneTip)
    }

    override fun initClick() {
        super.initClick()
        // Both header tabs restyle first and then pass their constant to the host listener, if one
        // is set.
        binding.tabLike.setOnClickListener {
            selectTab(TAB_LIKE)
            onTabSelectedListener?.invoke(TAB_LIKE)
        }
        binding.tabCreate.setOnClickListener {
            selectTab(TAB_CREATE)
            onTabSelectedListener?.invoke(TAB_CREATE)
        }
        // Expanding shows the dropdown labels, hides the right strip and turns the arrow 180
        // degrees. Collapsing reverses all three.
        binding.pull.setOnClickListener {
            if (isPull) {
                isPull = false
                binding.pull.setRotation(0f)
                binding.downLabelRecyclerView.setVisibility(View.GONE)
                binding.rightLabel.setVisibility(View.VISIBLE)
            } else {
                isPull = true
                binding.pull.setRotation(180f)
                binding.downLabelRecyclerView.setVisibility(View.VISIBLE)
                binding.rightLabel.setVisibility(View.GONE)
            }
        }
        // Records a featured click stat and then requests the chat-with-character unlock point for
        // this aiId. The chat screen is started from the trailing block passed to unlock, with the
        // aiId as the aiAdConfigId extra.
        topRecommendAdapter?.setOnItemClickListener(object : SquareTopRecommendAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: PlazaPopularityData) {
                currentAiId = dataBean.aiId.toString()
                viewModel.contentAiAdClickStatAdd(
                    bizId = dataBean.aiId.toString(),
                    actionType = "featured"
                )
                
                V5UnlockManager.unlock(
                    activity = requireActivity(),
                    point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    aiId = dataBean.aiId,
                    resourceId = dataBean.aiId.toString(),
                    adTrigger = AdTrigger.AI_ALL_FIRST_UNLOCK.value,
                ) {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            MainChatActivity::class.java
                        ).putExtra("aiAdConfigId", dataBean.aiId.toString())
                    )
                }
            }
        })
        // Swaps the grid adapter and the custom-scene panel, restarts at page 1, then requests tags
        // under the tab's key. The list itself is not loaded here; the tag observer loads it once
        // the tags return.
        classTabAdapter?.setOnItemClickListener(object : SquareClassTabAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, text: String?) {
                tabPosition = position
                page = 1
                when(position){
                    0 -> {
                        binding.recyclerView.setAdapter(squareRoleAdapter)
                        binding.customScene.setVisibility(View.GONE)
                        viewModel.plazaTagOptions("popularity")
                    }
                    1 -> {
                        binding.recyclerView.setAdapter(squareSceneAdapter)
                        binding.customScene.setVisibility(View.VISIBLE)
                        viewModel.plazaTagOptions("multi_scene")
                    }
                    2 -> {
                        binding.recyclerView.setAdapter(squarePlotAdapter)
                        binding.customScene.setVisibility(View.GONE)
                        viewModel.plazaTagOptions("story")
                    }
                }
            }
        })
        // Tapping a character follows the same stat-then-unlock path as the top recommendations.
        squareRoleAdapter?.setOnItemClickListener(object : SquareRoleAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: PlazaPopularityData) {
                currentAiId = dataBean.aiId.toString()
                viewModel.contentAiAdClickStatAdd(
                    bizId = dataBean.aiId.toString(),
                    actionType = "featured"
                )
                
                V5UnlockManager.unlock(
                    activity = requireActivity(),
                    point = V5UnlockPoint.AI_V5_CHAT_WITH_CHARACTER,
                    aiId = dataBean.aiId,
                    resourceId = dataBean.aiId.toString(),
                    adTrigger = AdTrigger.AI_ALL_FIRST_UNLOCK.value,
                ) {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            MainChatActivity::class.java
                        ).putExtra("aiAdConfigId", dataBean.aiId.toString())
                    )
                }
            }

            // Opens the role center for this character on its tab index 3.
            override fun friend(view: View?, position: Int, dataBean: PlazaPopularityData) {
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        RoleCenterActivity::class.java
                    ).putExtra("aiAdConfigId", dataBean.aiId.toString())
                        .putExtra("extra_tab_position", 3)
                )
            }

            // Stores the row's character before the unlock, so haremJoinResult can update that row
            // later. An already-joined character skips the unlock and opens its game list
            // directly.
            override fun addHarem(view: View?, position: Int, dataBean: PlazaPopularityData) {
                currentPosition = position
                currentAiId = dataBean.aiId.toString()
                if (!dataBean.joinedHarem) {
                    showAddHaremDialog(dataBean.aiId.toString())
                } else {
                    ToastUtil.showMessage("已在后宫中")
                    HaremGameListActivity.start(requireContext(), dataBean.aiId, dataBean.aiName, dataBean.avatar)
                }
            }
        })
        squareSceneAdapter?.setOnItemClickListener(object : SquareSceneAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: MultiSceneData) {
                // The last character of sceneType chooses the dialog: a type ending in '2' builds
                // it with 0 as the last argument, and one ending in '3' with 1. Any other ending,
                // or a null type, gives no dialog, so the tap does nothing.
                val dialog = when {
                    dataBean.sceneType?.takeLast(1) == "2" -> {
                        // The block given to the dialog re-requests the intimacy list. The result
                        // comes back through intimacyListResult into currentSelectRoleDialog.
                        SelectRoleDialog(requireActivity(),dataBean,aIDetailsDatas,0) {
                            viewModel.intimacyList("",null)
                        }
                    }
                    dataBean.sceneType?.takeLast(1) == "3" -> {
                        SelectRoleDialog(requireActivity(),dataBean,aIDetailsDatas,1) {
                            viewModel.intimacyList("",null)
                        }
                    }
                    else -> null
                }
                dialog?.setTipListener(object : SelectRoleDialog.TipListener {
                    // Closing the dialog shows an interstitial. App.isVIP() is passed as the last
                    // argument.
                    override fun close() {
                        AdShowManager.showIntersAd(
                            requireActivity(),
                            object :
                                IntersAdStateDelegate(
                                    adsViewModel,
                                    AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value,
                                    startTimer = true
                                ) {},
                            App.isVIP()
                        )
                    }

                    // resourceId is sent only for a positive scene id and is null otherwise. After
                    // the unlock, the same last-character rule picks TwoChatActivity or
                    // ThereChatActivity, with the scene passed as the SceneData extra.
                    override fun sure(dataBean: MultiSceneData) {
                        V5UnlockManager.unlock(
                            activity = requireActivity(),
                            point = V5UnlockPoint.AI_V5_MULTI_SCENE_ENTER,
                            resourceId = dataBean.id.takeIf { it > 0 }?.toString(),
                            adTrigger = AdTrigger.AI_MAIN_CHAT_LOVE_RECORD_UNLOCK.value,
                        ) {
                            when {
                                dataBean.sceneType?.takeLast(1) == "2" -> {
                                    requireActivity().startActivity(
                                        Intent(
                                            requireActivity(),
                                            TwoChatActivity::class.java
                                        )
                                            .putExtra("SceneData", dataBean)
                                    )

                                }

                                dataBean.sceneType?.takeLast(1) == "3" -> {
                                    requireActivity().startActivity(
                                        Intent(
                                            requireActivity(),
                                            ThereChatActivity::class.java
                                        )
                                            .putExtra("SceneData", dataBean)
                                    )

                                }
                            }
                        }
                    }

                    override fun role(dataBean: AIDetailsData?, position: Int) {
                        //选角色

                    }

                    // This listener is attached through dialog?., so dialog is non-null here. VIP
                    // users get the dialog's lookAds at once. Other users first watch a reward ad
                    // under a new group id, and its callback calls lookAds with the same character
                    // and position.
                    override fun lookAds(dataBean: AIDetailsData?, position: Int) {
                        // 统一使用全局 baseActivity.loadingDialog
                        if (App.isVIP()) {
                            dialog.lookAds(dataBean, position)
                        } else {
                            AdShowManager.showRewardAd(
                                requireActivity(),
                                object :
                                    RewardAdStateDelegate(
                                        adsViewModel,
                                        AdTrigger.AI_SCENE_PEOPLE_UNLOCK.value,
                                        AdIdGenerator.generateIdForAdGroupId(),
                                        false,
                                        0,
                                        (activity as BaseActivity<*, *>).loadingDialog,
                                        { arrived ->
                                            dialog.lookAds(dataBean, position)
                                        }
                                    ) {},
                                false
                            )
                        }
                    }

                    // nativeAdView!! throws if the dialog passes null.
                    override fun showNativeAdView(nativeAdView: FrameLayout?) {
                        AdShowManager.showNativeAd(
                            requireActivity(),
                            nativeAdView!!,
                            object :
                                NativeAdStateDelegate(
                                    adsViewModel,
                                    AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                                ) {},
                            App.isVIP()
                        )
                    }
                })
                // The dialog becomes current before it shows. The dismiss listener clears the
                // field only while it still holds this dialog, so an older dialog's dismiss never
                // clears a newer one.
                dialog?.let { newDialog ->
                    currentSelectRoleDialog = newDialog
                    newDialog.setOnDismissListener {
                        if (currentSelectRoleDialog == newDialog) {
                            currentSelectRoleDialog = null
                        }
                    }
                    newDialog.show()
                }
            }
        })
        // A story with a non-zero roomId already has a room, which opens. roomId 0 starts creation
        // from storyId instead.
        squarePlotAdapter?.setOnItemClickListener(object : SquarePlotAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: StoryListData) {
                if (dataBean.roomId != 0) {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            PlotChatActivity::class.java
                        )
                            .putExtra("roomId", dataBean.roomId.toString())
                    )
                } else {
                    requireActivity().startActivity(
                        Intent(
                            requireActivity(),
                            CreatePlotChatActivity::class.java
                        )
                            .putExtra("storyId", dataBean.storyId.toString())
                    )
                }
            }
        })
        // Reports the tag, restarts at page 1 and reloads the active tab. It then mirrors the
        // selection into the dropdown so both label views agree.
        rightLabelAdapter?.setOnItemClickListener(object : SquareRightLabelAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: PlazaTagOptionsData) {
                currentTagId = dataBean.id
                viewModel.tagReportClick(dataBean.id.toString())
                page = 1
                when (tabPosition) {
                    0 -> {
                        viewModel.plazaPopularity(currentTagId, page, size)
                    }

                    1 -> {
                        viewModel.multiSceneList(currentTagId, page, size)
                    }

                    2 -> {
                        viewModel.storyList(currentTagId)
                    }
                }
                binding.downLabelRecyclerView.setSelects(listOf(position))
            }
        })
        // Positions outside tagOptionsList, such as -1 or an index left over after the list
        // shrank, are ignored. Otherwise this does the same reload as the right strip and mirrors
        // the selection back into it.
        binding.downLabelRecyclerView.setOnLabelClickListener { labelView, data, position ->
            if (position < 0 || position >= tagOptionsList.size) return@setOnLabelClickListener
            currentTagId = tagOptionsList[position].id
            viewModel.tagReportClick(tagOptionsList[position].id.toString())
            page = 1
            when(tabPosition){
                0 -> {
                    viewModel.plazaPopularity(currentTagId, page, size)
                }
                1 -> {
                    viewModel.multiSceneList(currentTagId, page, size)
                }
                2 -> {
                    viewModel.storyList(currentTagId)
                }
            }
            rightLabelAdapter?.setSelectedPosition(position)
            rightLabelAdapter?.notifyDataSetChanged()
        }
        // finishRefresh runs right after the request is sent, so the spinner stops before data
        // arrives; the observers redraw when it does.
        binding.refreshLayout.setOnRefreshListener {
            page = 1
            when(tabPosition){
                0 -> {
                    viewModel.plazaPopularity(currentTagId, page, size)
                }
                1 -> {
                    viewModel.multiSceneList(currentTagId, page, size)
                }
                2 -> {
                    viewModel.storyList(currentTagId)
                }
            }
            binding.refreshLayout.finishRefresh()
        }
        // page is raised before the request, so from page 1 it asks for page 2, which the role
        // and scene observers append.
        binding.refreshLayout.setOnLoadMoreListener {
            page ++
            when(tabPosition){
                0 -> {
                    viewModel.plazaPopularity(currentTagId, page, size)
                }
                1 -> {
                    viewModel.multiSceneList(currentTagId, page, size)
                }
                2 -> {
                    viewModel.storyList(currentTagId)
                }
            }
            binding.refreshLayout.finishLoadMore()
        }
        // The ad branch runs only while all three hold: the tip is visible (set by
        // customCreatePermissionResult), fewer than createRoleNum ads have been watched, and the
        // user is not VIP. Otherwise role creation opens directly.
        binding.topCreate.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_SQUARE_EVENT.value, "other", "userClick", "广场页面",
                BehaviorTrigger.AI_SQUARE_EVENT.desc, BehaviorTrigger.AI_SQUARE_EVENT.desc,
                "点击创建无限制角色", "首页", ""
            )
            if (binding.createRoleTip.getVisibility() == View.VISIBLE && roleAdsNum < createRoleNum && !App.isVIP()) {
                //不是会员&&配置需要弹窗创建广告
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object :
                        RewardAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value,
                            roleGroupId,
                            false,
                            0,
                            (activity as BaseActivity<*, *>).loadingDialog,
                            {
                                // Each reward raises the count and rewrites the tip. With
                                // createRoleNum 2, the second reward shows 2/2 and sends
                                // customRoleUnlock with the shared roleGroupId. Role creation then
                                // opens only from customRoleUnlockResult.
                                roleAdsNum++
                                binding.createRoleTip.setText("$roleAdsNum/$createRoleNum  完成${createRoleNum} 个视频任务，则解锁新增")
                                if (roleAdsNum >= createRoleNum) {
                                    viewModel.behaviorAdd(
                                        BehaviorTrigger.AI_SQUARE_EVENT.value,
                                        "other",
                                        "other",
                                        "广场页面",
                                        BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                        BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                        "自创角色解锁成功",
                                        "首页",
                                        ""
                                    )

                                    viewModel.customRoleUnlock(roleGroupId)
                                }
                            }
                        ) {
                            // super runs first. A close without the reward having arrived is
                            // reported as a failed unlock.
                            override fun onAdClose(
                                adEcpmInfo: com.cssky.adadapter.model.AdEcpmInfo?,
                                transId: String?
                            ) {
                                super.onAdClose(adEcpmInfo, transId)
                                // 如果没达到发奖，判定为用户没看完广告，则打点
                                if (!isRewardArrived) {
                                    this@SquareFragment.viewModel.behaviorAdd(
                                        BehaviorTrigger.AI_SQUARE_EVENT.value,
                                        "other",
                                        "other",
                                        "广场页面",
                                        BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                        BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                        "自创角色解锁失败",
                                        "首页",
                                        ""
                                    )
                                }
                            }
                        },
                    false
                )

            } else {
                //会员或者完成弹窗创建广告
                requireActivity().startActivity(
                    Intent(
                        requireActivity(),
                        CreateRoleActivity::class.java
                    )
                )
            }
        }
        // Reports the tap, then opens scene creation.
        binding.createCustomScene.setOnClickListener {
            viewModel.behaviorAdd(
                BehaviorTrigger.AI_SQUARE_EVENT.value, "other", "userClick", "广场页面",
                BehaviorTrigger.AI_SQUARE_EVENT.desc, BehaviorTrigger.AI_SQUARE_EVENT.desc,
                "点击创建自定义场景", "首页", ""
            )
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    CreateSceneActivity::class.java
                )
            )
        }
        // Opens the same scene creation screen without reporting.
        binding.createScene.setOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    CreateSceneActivity::class.java
                )
            )
        }
        // Uses the companion RoomId from the last custom scene load, or 0 if none has arrived.
        binding.sceneStartChat.setOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    GroupChatActivity::class.java
                ).putExtra("roomId", RoomId.toString())
            )
        }
        binding.goMessage.setOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    ChatRecordActivity::class.java
                )
            )
        }
        binding.goCustomer.setOnClickListener {
            CustomerUtils.onLineCustomer(requireActivity())
        }
        binding.goFriend.setOnClickListener {
            requireActivity().startActivity(
                Intent(
                    requireActivity(),
                    FriendActivity::class.java
                )
            )
        }
    }

    /**
     * Replaces any earlier listener. Only the two header tab clicks invoke it; selectTab does not.
     */
    fun setOnTabSelectedListener(listener: (Int) -> Unit) {
        onTabSelectedListener = listener
    }

    /**
     * Restyles the two header tabs. The chosen tab gets white text, font style 2 and a visible
     * indicator; the other gets grey text, style 0 and an invisible indicator. TAB_LIKE also shows
     * the recommendations and hides the create entry, and TAB_CREATE does the reverse. Any other
     * value changes nothing. This method uses binding and requireContext, so it must run only
     * while the view exists.
     */
    public fun selectTab(tab: Int) {
        when (tab) {
            TAB_LIKE -> {
                binding.tvTabLike.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
                FontManager.applyFont(binding.tvTabLike, 2)
                binding.indicatorLike.setVisibility(View.VISIBLE)
                binding.tvTabCreate.setTextColor( ContextCompat.getColor(requireContext(), R.color.color_bab9be) )
                FontManager.applyFont(binding.tvTabCreate, 0)
                binding.indicatorCreate.setVisibility(View.INVISIBLE)
                binding.topRecommend.setVisibility(View.VISIBLE)
                binding.topCreate.setVisibility(View.GONE)
            }
            TAB_CREATE -> {
                binding.tvTabCreate.setTextColor( ContextCompat.getColor(requireContext(), R.color.white) )
                FontManager.applyFont(binding.tvTabCreate, 2)
                binding.indicatorCreate.setVisibility(View.VISIBLE)
                binding.tvTabLike.setTextColor( ContextCompat.getColor(requireContext(), R.color.color_bab9be) )
                FontManager.applyFont(binding.tvTabLike, 0)
                binding.indicatorLike.setVisibility(View.INVISIBLE)
                binding.topRecommend.setVisibility(View.GONE)
                binding.topCreate.setVisibility(View.VISIBLE)
            }
        }
    }
    
    // 当前点击的位置
    private var currentPosition = -1
    /**
     * Requests the harem unlock for this character; no dialog is built here. aiId.toIntOrNull()
     * passes null for a non-numeric id. Once granted, the join uses the grant's operation id and
     * its resourceId, falling back to aiId when that is blank.
     */
    private fun showAddHaremDialog(aiId: String) {
        V5UnlockManager.unlock(
            activity = requireActivity(),
            point = V5UnlockPoint.AI_V5_HAREM_ENTER_PALACE_UNLOCK,
            aiId = aiId.toIntOrNull(),
            resourceId = aiId,
            adTrigger = AdTrigger.AI_SQUARE_ADD_HAREM_UNLOCK.value,
        ) { grant ->
            viewModel.haremJoin(
                aiId,
                grant.operationId,
                grant.resourceId.orEmpty().ifBlank { aiId },
            )
        }
    }

    /**
     * Every resume restarts at page 1 and reloads the active tab with the current tag. The
     * multi-scene tab also refetches the user's custom scene. Both permission checks rerun, so the
     * role tip and the scene panel are recomputed.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        when (tabPosition) {
            0 -> {
                viewModel.plazaPopularity(currentTagId, page, size)
            }

            1 -> {
                viewModel.multiSceneMyCustom()
                viewModel.multiSceneList(currentTagId, page, size)
            }

            2 -> {
                viewModel.storyList(currentTagId)
            }
        }
        viewModel.customCreatePermission()
        viewModel.multiSceneCreatePermission()
    }

    /**
     * Fragments switched by hide/show do not pass through onResume. Showing the fragment again
     * this way reruns only the permission checks, not the list loads.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Fragment 显示时刷新数据
            viewModel.customCreatePermission()
            viewModel.multiSceneCreatePermission()
        }
    }
}
