/*
 * Shows three actions for one AI role: watch a reward ad to raise intimacy, open the VIP page, or
 * start a chat. The role id and name come from fragment arguments set by newInstance and are read
 * in initData before any click can use them. The ad path runs through AdShowManager and a
 * RewardAdStateDelegate, whose reward lambda asks HomeViewModel to raise intimacy. The result
 * comes back through intimacyBoostByAdResult to the host's onIntimacyBoostSuccess callback. Most
 * steps also record a behavior event through behaviorAdd.
 */
package com.melrano.count.ui.fragment.role

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseFragment
import com.melrano.count.common.utils.FontManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.databinding.FragmentIntimacyBinding
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.chat.MainChatActivity
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.home.HomeViewModel

/**
 * @Description 亲密度
 */
class IntimacyFragment : BaseFragment<FragmentIntimacyBinding, HomeViewModel>() {

    private val TAG = "IntimacyFragment"
    /**
     * Stays empty when the argument is missing; the empty id is still used in event labels, in the
     * boost request and in the chat extra.
     */
    private var aiId: String = ""
    private var aiName: String = ""
    private val adsViewModel: AdsViewModel by lazy {
        App.getAdsViewModel()
    }
    /**
     * Set by the host. It fires on every emission of intimacyBoostByAdResult, and the emitted
     * value is only logged, never checked.
     */
    var onIntimacyBoostSuccess: (() -> Unit)? = null
    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentIntimacyBinding {
        return FragmentIntimacyBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<HomeViewModel> {
        return HomeViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // The fragment itself is the lifecycle owner, so emissions are delivered only while it is
        // at least started.
        viewModel.intimacyBoostByAdResult.observe(this){

            Log.d(TAG, "intimacyBoostByAdResult: $it")
            onIntimacyBoostSuccess?.invoke()
        }
    }

    override fun initData() {
        super.initData()
        // Arguments are only present when the fragment is built through newInstance; a fragment
        // built any other way falls back to empty strings.
        aiId= arguments?.getString(ARG_AI_ID)?:""
        aiName = arguments?.getString(ARG_AI_NAME)?:""
        FontManager.applyFont(binding.lookAdsText, 2)
        FontManager.applyFont(binding.openVipText, 2)
        FontManager.applyFont(binding.chatText, 2)
    }

    override fun initClick() {
        super.initClick()
        binding.lookAds.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,"other","userClick",
                    "人物详情页"
                    , BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, "点击观看视频-$aiId-$aiName", "启动页", "")
            // A new id is made on each click and is shared by the ad delegate and the later
            // intimacyBoostByAd call, which ties the boost request to this ad showing.
            val adTransId = AdIdGenerator.generateIdForAdGroupId()
            AdShowManager.showRewardAd(
                requireActivity(),
                object:RewardAdStateDelegate(adsViewModel,
                    AdTrigger.AI_ROLE_CENTER_UP_INTIMACY.value,adTransId,
                    false, 0,
                    (activity as BaseActivity<*, *>).loadingDialog,
                    { _ ->
                            viewModel.behaviorAdd(BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,"other","other",
                                "人物详情页"
                                , BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, "亲密度解锁成功-${aiId}-$aiName", "启动页", "")

                            viewModel.intimacyBoostByAd(aiId,adTransId)
                    }){
                    // super runs first so the delegate's own close handling is kept. A
                    // failure-labelled event is then logged whenever close is reported, with no
                    // check on whether a reward was given.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        // The qualified this targets the fragment's HomeViewModel, not any member
                        // of the same name in the delegate.
                        this@IntimacyFragment.viewModel.behaviorAdd(BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,"other","other",
                            "人物详情页"
                            , BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, "亲密度解锁失败-$aiId-$aiName", "启动页", "")
                    }
                        }
                        ,false
            )
            // This is logged as soon as showRewardAd returns, not from an ad-display callback.
            viewModel.behaviorAdd(BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,"other","other",
                "人物详情页"
                , BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, "提升亲密度广告展示-$aiId-$aiName", "启动页", "")
        }
        binding.openVip.setOnClickListener {
            viewModel.behaviorAdd(BehaviorTrigger.AI_UP_INTIMACY_EVENT.value,"other","userClick",
                "人物详情页"
                , BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, BehaviorTrigger.AI_UP_INTIMACY_EVENT.desc, "点击开通会员-$aiId-$aiName", "启动页", "")
            val context: Context = requireActivity()
            context.startActivity(Intent(context,VipNewActivity::class.java))
        }
        binding.chat.setOnClickListener {
            val context: Context = requireActivity()
            // Passes the role id under the "aiAdConfigId" extra; this click logs no behavior
            // event.
            context.startActivity(Intent(context,MainChatActivity::class.java).putExtra("aiAdConfigId",aiId))
        }
    }

    companion object {
        private const val ARG_AI_ID = "aiId"
        private const val ARG_AI_NAME = "aiName"
        
        /**
         * aiName defaults to empty, so callers may pass only the id; both values go into arguments
         * and so survive fragment recreation.
         */
        fun newInstance(aiId: String, aiName: String = ""): IntimacyFragment {
            val fragment = IntimacyFragment()
            val args = Bundle().apply {
                putString(ARG_AI_ID, aiId)
                putString(ARG_AI_NAME, aiName)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
