/*
 * Shows the intimacy ranking for one AI character: the user's own rank and intimacy value, their
 * nickname and ID, and a list of top entries. Data moves through LiveData observers in a chain.
 * Requesting an AI config leads to storing it and drawing its avatar and name, then to a ranking
 * request, and the ranking result fills the header and the adapter. The companion aiId holds the
 * chosen AI; it is set by the featured-page result and the select dialog, and MainActivity.aiId is
 * the fallback. Click handlers open dialogs, show reward, interstitial and native ads through
 * AdShowManager, and log events through behaviorAdd.
 */
package com.melrano.count.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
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
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.NicknameGenerator
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.ranking.RankingData
import com.melrano.count.databinding.FragmentIntimacyRankingBinding
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.adapter.IntimacyRankingAdapter
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.home.IntimacyRankingViewModel

class IntimacyRankingFragment : BaseFragment<FragmentIntimacyRankingBinding, IntimacyRankingViewModel>() {

    /**
     * Log tag passed to every LogUtil.d call in this class.
     */
    private val TAG = "IntimacyRankingFragment"
    private var rankingAdapter: IntimacyRankingAdapter? = null
    /**
     * Last AI config received. Its gender goes to the adapter and is treated as 0 until the first
     * config arrives.
     */
    private var aiDetailsData: AIDetailsData? = null

    companion object {
        /**
         * Kept in the companion, so it outlives any one fragment instance. Every read falls back
         * to MainActivity.aiId with !!, which throws if both are null.
         */
        var aiId: String? = null
    }

    /**
     * Resolved on first use and refers to the same object as App.adsViewModel. It is passed to
     * every ad delegate created here.
     */
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentIntimacyRankingBinding = FragmentIntimacyRankingBinding.inflate(inflater, container, false)

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> =
        IntimacyRankingViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        // The size is reset to 15 first because an earlier "not ranked" result may have left it at
        // 10.
        viewModel.rankingResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")
            binding.tvRankingNumber.setTextSize(15f)
            // An empty rank or "0" means the user is not ranked, so a fixed label is shown in the
            // smaller text size.
            if(it.myRankNo == "0" || TextUtils.isEmpty(it.myRankNo)){
                binding.tvRankingNumber.setTextSize(10f)
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.setText("未上榜")
            }else{
                // Ranks are compared as strings. "1", "2" and "3" swap the text for the ic_jin,
                // ic_yin or ic_tong icon. Any other value, such as "7", shows the text "7" with
                // the icon hidden.
                if(it.myRankNo == "1"){
                    binding.ivRankingIcon.visibility = View.VISIBLE
                    binding.tvRankingNumber.visibility = View.GONE
                    binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
                }else if(it.myRankNo == "2"){
                    binding.ivRankingIcon.visibility = View.VISIBLE
                    binding.tvRankingNumber.visibility = View.GONE
                    binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
                }else if(it.myRankNo == "3"){
                    binding.ivRankingIcon.visibility = View.VISIBLE
                    binding.tvRankingNumber.visibility = View.GONE
                    binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
                }else{
                    binding.ivRankingIcon.visibility = View.GONE
                    binding.tvRankingNumber.visibility = View.VISIBLE
                    binding.tvRankingNumber.setText(it.myRankNo.toString())
                }
            }


            // Both intimacy views always show the same value.
            binding.intimacy.setText(it.myIntimacyValue)
            binding.intimacyValue.setText(it.myIntimacyValue)

            // The adapter receives the top list together with the stored AI gender, which is 0 if
            // no config has arrived yet.
            if (rankingAdapter != null) {
                rankingAdapter?.setData(it.topList, aiDetailsData?.gender ?: 0)
            }
            rankingAdapter?.notifyDataSetChanged()


        }


        // The AI list requested by the select button arrives here and opens the picker dialog.
        viewModel.intimacyListResult.observe(this) {
            LogUtil.d(TAG, "intimacyListResult: $it")
            showSelectAIDialog(it)
        }



        // Each config result also starts a ranking request for the current aiId, using the gender
        // stored under "GENDER" (default 0). Rank therefore always follows a config load.
        viewModel.getAiAdConfigResult.observe(this) {
            LogUtil.d(TAG, "getAiAdConfigResult: $it")
            aiDetailsData = it
            GlideUtil.loadImage(mContext, it.avatar, binding.aiImg)
            binding.aiName.setText(it.aiName)

            viewModel.ranking(aiId ?: MainActivity.aiId!!,SpUtil.getInt(mContext, "GENDER", 0))
        }

        // Only a true result acts: it shows a toast and reloads the ranking so the new nickname
        // appears in the list. False is ignored.
        viewModel.userInfoUpdateResult.observe(this) {
            LogUtil.d(TAG, "userInfoUpdateResult: $it")
            if(it){
                ToastUtil.showMessage("更改成功，请等待审核")
                viewModel.ranking(aiId ?: MainActivity.aiId!!,SpUtil.getInt(mContext, "GENDER", 0))
            }
        }

        // The header takes the post-increase total, and a follow-up dialog shows the amount that
        // was just added.
        viewModel.aiIntimacyAddResult.observe(this) {
            binding.intimacy.setText(it.intimacyAfter.toString())
            binding.intimacyValue.setText(it.intimacyAfter.toString())
            showAginUnlockDialog(it.intimacyAdd.toString())
        }

        // With no nickname, a name is generated from App.userInfo.id, so the same user always sees
        // the same fallback. Both name views are kept in sync.
        viewModel.userInfoDetailResult.observe(this) {
            if(TextUtils.isEmpty(it?.nickname)){
                binding.name.setText(NicknameGenerator.generate(App.userInfo.id))
                binding.nickName.setText(NicknameGenerator.generate(App.userInfo.id))
            }else{
                binding.name.setText(it.nickname)
                binding.nickName.setText(it.nickname)
            }

            binding.userId.setText("用户ID："+it.id)

        }

        // The first featured record becomes the current AI, which replaces any earlier choice, and
        // its config is loaded. An empty list leaves aiId unchanged.
        viewModel.contentAiAdConfigPageResult.observe(this) {
            if(it.records.size != 0){
                aiId = it.records[0]?.id.toString()
                viewModel.getAiAdConfig(it.records[0]?.id.toString())
            }
        }
    }

    /**
     * Creates the adapter that initClick uses for its item listener, then starts the config load
     * (which leads to ranking) and the user-detail load.
     */
    override fun initData() {
        super.initData()
        rankingAdapter = IntimacyRankingAdapter(mContext)
        val layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = rankingAdapter

        // The climbing GIF is loaded into the same view that acts as the reward-ad button.
        GlideUtil.loadGif(mContext,R.drawable.ic_rank_climbing,binding.intimacyUp)


        setHeadImgByGender()
        viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
        viewModel.userInfoDetail()
    }

    override fun initClick() {
        super.initClick()
        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()

            // Records the click as a behavior event. The same argument pattern is used for every
            // behaviorAdd call in this class.
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,"","启动页","")
        }

        // Each click gets a fresh ad group ID. The intimacy increase is requested by the lambda
        // passed as the delegate's last constructor argument, so when it runs is decided by
        // RewardAdStateDelegate.
        binding.intimacyUp.setOnClickListener {
            LogUtil.d(TAG, "intimacyUp---Click")
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(
                requireActivity(),
                object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_RANK_INTIMACY_UP.value,
                    adGroupId,
                    false,
                    0,
                    (activity as BaseActivity<*, *>).loadingDialog,
                    { viewModel.aiIntimacyAdd(aiId ?: MainActivity.aiId!!, "reward_video") }
                ) {
                    // onReward sets this flag only when the SDK reports the reward as valid.
                    var isComplete = false
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                    }

                    override fun onReward(
                        adEcpmInfo: AdEcpmInfo?,
                        transId: String?,
                        isRewardValid: Boolean,
                        rewardType: Int,
                        extraInfo: Bundle?
                    ) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        if (isRewardValid) {
                            isComplete = true
                        }
                    }
                }, false)

            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,"","启动页","")
        }

        binding.selectAi.setOnClickListener {
            // Requests the AI list with an empty first argument and the stored gender. The result
            // reaches the intimacyListResult observer, which opens the picker.
            viewModel.intimacyList("", SpUtil.getInt(mContext, "GENDER", 0))

            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,"","启动页","")
        }
        // rankingAdapter is only created in initData. If this runs first, the safe call silently
        // skips attaching the listener.
        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData?) {

            }

        })

        // Reloads the config (and so the ranking) and the user details. finishRefresh runs
        // immediately, not when those responses arrive.
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
            viewModel.userInfoDetail()

            refreshLayout.finishRefresh() // 结束刷新
        }
    }


    /**
     * When the fragment becomes visible again, refresh requests the featured page, whose result
     * resets aiId to the first featured record. The direct config call here uses whatever aiId
     * holds at that moment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refresh()
            viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
        }
    }

    /**
     * Sets both avatar views to the fixed ic_head_img drawable; no gender value is read here.
     */
    private fun setHeadImgByGender() {
        binding.mineHeadImg.setImageResource(R.drawable.ic_head_img)
        binding.img.setImageResource(R.drawable.ic_head_img)
    }

    /**
     * Asks for page 1 of 10 "featured" entries for the stored gender. The result flows into
     * contentAiAdConfigPageResult and from there into config and ranking.
     */
    fun refresh() {
        setHeadImgByGender()
        rankingAdapter?.notifyDataSetChanged()
        viewModel.contentAiAdConfigPage(1,10,SpUtil.getInt(mContext, "GENDER", 0),"featured")
    }

    /**
     * The dialog's close path shows an interstitial ad, with the VIP flag passed to AdShowManager.
     * Its confirm path sends the new nickname, whose result is handled by the userInfoUpdateResult
     * observer.
     */
    private fun showChangeAppellationDialog() {
        val dialog = ChangeAppellationDialog(mContext)
        dialog.tipListener = object : ChangeAppellationDialog.TipListener {
            override fun close() {
                //插屏广告
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {
                    },
                    isVip = App.isVIP()
                )

                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,"other","userClose","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,"","启动页","")

            }

            // The dialog is dismissed before the update request, so any result toast appears over
            // the fragment itself.
            override fun sure(nicknameStr: String?) {
                dialog.dismiss()
                viewModel.userInfoUpdate(nicknameStr)
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,"","启动页","")
            }

            // The dialog supplies its own container for a native ad. The !! throws if it passes
            // null.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                //更好配置原生广告
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!, // Pass the FrameLayout container
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {
                    },
                    isVip = App.isVIP()
                )
            }
        }
        dialog.show()

        // The show event is logged after dialog.show().
        viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,"other","userInto","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,"","启动页","")

    }

    /**
     * Lets the user pick an AI from the list returned by intimacyList.
     */
    private fun showSelectAIDialog(aIListData: List<AIDetailsData>) {
        val dialog = RankSelectAIDialog(mContext, aIListData)
        dialog.tipListener = object : RankSelectAIDialog.TipListener {
            override fun sure(aiId: String) {
                // The Companion qualifier is needed because the parameter aiId shadows the
                // companion property.
                Companion.aiId = aiId
                // A ranking request is sent here, and the config result sends another one once it
                // arrives, so two ranking requests follow each pick.
                viewModel.getAiAdConfig(aiId ?: MainActivity.aiId!!)
                viewModel.ranking(aiId ?: MainActivity.aiId!!,SpUtil.getInt(mContext, "GENDER", 0))
                dialog.dismiss()
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,"","启动页","")

            }
        }
        dialog.show()
    }

    /**
     * Shown after each successful intimacy increase, with num as the amount added. adGroupId is
     * generated once per dialog, so repeated ad views from one dialog share it.
     */
    fun showAginUnlockDialog(num: String) {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val dialog = AginUnlockDialog(requireActivity(), num)
        dialog.tipListener = object : AginUnlockDialog.TipListener {
            override fun close() {
                //插屏广告
                AdShowManager.showIntersAd(
                    requireActivity(),
                    object : IntersAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                    ) {
                    },
                    isVip = App.isVIP()
                )
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value,"other","userClose","排行榜",BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,"","启动页","")
            }

            // The reward ad's callback lambda is empty. Here the increase is requested from
            // onAdClose instead, and only when a valid reward was recorded.
            override fun lookAds() {
                AdShowManager.showRewardAd(
                    requireActivity(),
                    object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId,
                        false,
                        0,
                        (activity as BaseActivity<*, *>).loadingDialog,
                        { }
                    ) {
                        var isComplete = false
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            if (isComplete) {
                                // A successful request reaches the aiIntimacyAddResult observer,
                                // which updates the totals and opens a new dialog of this kind.
                                // One watch therefore leads to the next offer.
                                this@IntimacyRankingFragment.viewModel.aiIntimacyAdd(aiId ?: MainActivity.aiId!!, "reward_video")
                            }
                        }

                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }
                    }, false)

                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,"","启动页","")

            }

            // Same native-ad setup as the nickname dialog, but with the AI_TIMER_DIALOG_NATIVE
            // trigger value.
            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                //更好配置原生广告
                AdShowManager.showNativeAd(
                    requireActivity(),
                    nativeAdView!!, // Pass the FrameLayout container
                    object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIMER_DIALOG_NATIVE.value
                    ) {
                    },
                    isVip = App.isVIP()
                )
            }
        }
        dialog.show()

        // The dialog-show event is logged once per dialog, right after dialog.show().
        viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,"other","userInto","排行榜",BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,"","启动页","")
    }

}
