/*
 * Shows an intimacy leaderboard for one AI character, chosen by the "aiAdConfigId" intent extra.
 * initData requests the character's config and the user's profile. The config observer then
 * requests the ranking for that id and the stored "GENDER" value. View-model LiveData results fill
 * the header, the user's own rank badge and the list adapter. The climb button and the claim-again
 * dialog play rewarded ads whose callbacks ask the view model to add intimacy. Each add result
 * opens the claim-again dialog again, so that chain repeats every time an ad completes. Nickname
 * change and AI selection run through dialogs that re-request data, and most clicks also send a
 * behavior event.
 */
package com.melrano.count.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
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
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.NicknameGenerator
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.ranking.RankingData
import com.melrano.count.databinding.ActivityRankingBinding
import com.melrano.count.ui.adapter.IntimacyRankingAdapter
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.dialog.chat.ChangeAppellationDialog
import com.melrano.count.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.viewmodel.home.IntimacyRankingViewModel

class RankingActivity :
    BaseActivity<ActivityRankingBinding, IntimacyRankingViewModel>() {

    /**
     * Created in initData; until then every ?. call on it does nothing.
     */
    private var rankingAdapter: IntimacyRankingAdapter? = null
    /**
     * Last config received from getAiAdConfigResult; only its gender is read, and the list falls
     * back to 0 while it is still null.
     */
    private var aiDetailsData: AIDetailsData? = null
    /**
     * Resolved on first use; the same shared instance goes into every ad delegate built in this
     * screen.
     */
    private val adsViewModel by lazy { App.adsViewModel }
    override fun getViewBinding(): ActivityRankingBinding = ActivityRankingBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<IntimacyRankingViewModel> = IntimacyRankingViewModel::class.java
    override fun initObserver() {
        super.initObserver()
        // Turns the user's rank string into a badge. "0" or empty shows the fixed label text at
        // 10sp. "1", "2" and "3" show an icon and hide the text. Any other value, e.g. "17", shows
        // "17" at 15sp.
        viewModel.rankingResult.observe(this) {
            LogUtil.d(TAG, "contentAiAdConfigPageResult: $it")
            // Reset first so a 10sp size left over from an earlier unranked result does not stick
            // to a later numeric rank.
            binding.tvRankingNumber.textSize = 15f
            if (it.myRankNo == "0" || TextUtils.isEmpty(it.myRankNo)) {
                binding.tvRankingNumber.textSize = 10f
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "未上榜"
            } else if (it.myRankNo == "1") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_jin)
            } else if (it.myRankNo == "2") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_yin)
            } else if (it.myRankNo == "3") {
                binding.ivRankingIcon.visibility = View.VISIBLE
                binding.tvRankingNumber.visibility = View.GONE
                binding.ivRankingIcon.setImageResource(R.drawable.ic_tong)
            } else {
                binding.ivRankingIcon.visibility = View.GONE
                binding.tvRankingNumber.visibility = View.VISIBLE
                binding.tvRankingNumber.text = "${it.myRankNo}"
            }
            binding.intimacy.text = it.myIntimacyValue
            binding.intimacyValue.text = it.myIntimacyValue
            // setData replaces the whole list, so the full redraw below keeps rows in step with
            // it.
            rankingAdapter?.setData(it.topList,aiDetailsData?.gender?:0)
            rankingAdapter?.notifyDataSetChanged()
        }
        viewModel.intimacyListResult.observe(this) {
            LogUtil.d(TAG, "intimacyListResult: $it")
            // The !! throws if the view model posts a null list.
            showSelectAIDialog(it!!)
        }
        viewModel.getAiAdConfigResult.observe(this) {
            LogUtil.d(TAG, "getAiAdConfigResult: $it")
            aiDetailsData = it
            GlideUtil.loadImage(this, it.avatar, binding.aiImg)
            binding.aiName.text = it.aiName
            // The ranking is only requested from here, once config arrives. This means every
            // config request (initData, onResume, pull-to-refresh, AI selection) also reloads the
            // ranking.
            viewModel.ranking(aiAdConfigId,SpUtil.getInt(this,"GENDER",0))
        }
        viewModel.userInfoUpdateResult.observe(this) {
            LogUtil.d(TAG, "userInfoUpdateResult: $it")
            if (it){
                ToastUtil.showMessage("更改成功，请等待审核")
                // Only a true result shows the toast and reloads the ranking; false does nothing.
                viewModel.ranking(aiAdConfigId,SpUtil.getInt(this,"GENDER",0))
            }
        }
        // Writes the post-add total into both intimacy labels and offers another claim for the
        // amount just added. The claim dialog's own ad flow calls aiIntimacyAdd again, which lands
        // back here.
        viewModel.aiIntimacyAddResult.observe(this) {
            binding.intimacy.text = "${it.intimacyAfter}"
            binding.intimacyValue.text = "${it.intimacyAfter}"
            showAginUnlockDialog("${it.intimacyAdd}")
        }
        viewModel.userInfoDetailResult.observe(this) {
            // A null or empty nickname falls back to a name generated from App.userInfo.id,
            // written to both name views.
            if (TextUtils.isEmpty(it?.nickname)) {
                binding.name.text = NicknameGenerator.generate(App.userInfo.id)
                binding.nickName.text = NicknameGenerator.generate(App.userInfo.id)
            } else {
                binding.name.text = it!!.nickname
                binding.nickName.text = it!!.nickname
            }
            binding.userId.text ="用户ID："+ it!!.id
        }
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        // Must run before the requests below, which all read aiAdConfigId.
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        rankingAdapter = IntimacyRankingAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = rankingAdapter
        GlideUtil.loadGif(this, R.drawable.ic_rank_climbing, binding.intimacyUp)
        setHeadImgByGender()
        // The ranking is not requested here; it follows from the config observer once this call
        // returns.
        viewModel.getAiAdConfig(aiAdConfigId)
        viewModel.userInfoDetail()
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.changeNickname.setOnClickListener {
            showChangeAppellationDialog()
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_CLICK.desc,"","启动页","")
        }
        binding.intimacyUp.setOnClickListener {
            LogUtil.d("IntimacyRankingFragment", "intimacyUp---Click")
            val adGroupId = AdIdGenerator.generateIdForAdGroupId()
            // Starts a rewarded ad under a fresh ad group id. The completion lambda requests an
            // intimacy add of type "reward_video", and its result is handled by the
            // aiIntimacyAddResult observer.
            AdShowManager.showRewardAd(this@RankingActivity, object : RewardAdStateDelegate(
                    adsViewModel,
                    AdTrigger.AI_RANK_INTIMACY_UP.value,
                    adGroupId, false, 0, loadingDialog,
                    { complate ->
                        viewModel.aiIntimacyAdd(aiAdConfigId, "reward_video")
                    }
                ) {
                    var isComplete = false

                    override fun onAdClose(
                        adEcpmInfo: AdEcpmInfo?, transId: String?
                    ) {
                        super.onAdClose(adEcpmInfo, transId)

                    }

                    override fun onReward(
                        adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean,
                        rewardType: Int, extraInfo: Bundle?
                    ) {
                        super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                        // 奖励有效时，设置完成状态
                        if (isRewardValid) {
                            isComplete = true
                        }
                    }
                }, false)
            // Logged as soon as the ad is requested, not when it finishes.
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,BehaviorTrigger.AI_RANK_RANKCLIMBING_BTN_CLICK.desc,"","启动页","")
        }

        binding.selectAi.setOnClickListener {
            // An empty first argument with the stored gender; the returned list opens the AI
            // picker through the intimacyListResult observer.
            viewModel.intimacyList("",SpUtil.getInt(this,"GENDER",0))
            viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,BehaviorTrigger.AI_RANK_SELECT_PEOPLE_PULL_CLICK.desc,"","启动页","")
        }
        rankingAdapter?.setOnItemClickListener(object : IntimacyRankingAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: RankingData?) {

            }
        })
        // Reloads config (and so the ranking) and the profile. finishRefresh runs immediately,
        // before those requests return.
        binding.refreshLayout.setOnRefreshListener {
            viewModel.getAiAdConfig(aiAdConfigId)
            viewModel.userInfoDetail()
            // 刷新完成
            it.finishRefresh()
        }
    }

    /**
     * Id of the AI whose leaderboard is shown. Set from the intent, replaced by the AI picker, and
     * read by every config, ranking and intimacy request.
     */
    var aiAdConfigId = ""
    private val TAG = "RankingActivity"
    override fun onResume() {
        super.onResume()
        // Reloads config, and through its observer the ranking, each time the screen returns to
        // the foreground.
        viewModel.getAiAdConfig(aiAdConfigId)
    }

    /**
     * Both avatar views get one fixed drawable; no gender value is read.
     */
    private fun setHeadImgByGender() {
        val headRes = R.drawable.ic_head_img
        binding.mineHeadImg.setImageResource(headRes)
        binding.img.setImageResource(headRes)
    }

    /**
     * A new dialog is built on each call. Confirming dismisses it and sends the new nickname; the
     * outcome arrives in the userInfoUpdateResult observer. Closing it requests an interstitial ad
     * instead.
     */
    private fun showChangeAppellationDialog() {
        var changeNicknameDialog: ChangeAppellationDialog? = ChangeAppellationDialog(this)
        changeNicknameDialog?.tipListener = object : ChangeAppellationDialog.TipListener {
            override fun sure(nicknameStr: String?) {
                changeNicknameDialog?.dismiss()
                // nicknameStr is passed through as given, including null.
                viewModel.userInfoUpdate(nicknameStr)
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_SUBMIT.desc,"","启动页","")
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // The !! throws if the dialog hands over a null container. App.isVIP is passed to
                // the ad manager with the container.
                AdShowManager.showNativeAd(
                    this@RankingActivity, nativeAdView!!, object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIP_DIALOG_BOTTOM.value
                    ) {}, App.isVIP
                )
            }

            override fun close() {
                AdShowManager.showIntersAd(this@RankingActivity, object :
                        IntersAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                        ) {}, App.isVIP)
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.value,"other","userClose","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_CLOSE.desc,"","启动页","")
            }
        }

        // The show event is sent after show() is called, whatever the user then does.
        changeNicknameDialog?.show()
        viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.value,"other","userInto","排行榜",BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,BehaviorTrigger.AI_RANK_CHANGE_NAME_DIALOG_SHOW.desc,"","启动页","")
    }

    /**
     * Lets the user switch the leaderboard to another AI from the list the view model returned.
     */
    private fun showSelectAIDialog(aIListData: MutableList<AIDetailsData>) {
        var rankSelectAIDialog: RankSelectAIDialog? = RankSelectAIDialog(this, aIListData)
        rankSelectAIDialog?.tipListener = object : RankSelectAIDialog.TipListener {


            override fun sure(aiId: String) {
                // Stored first so later onResume and pull-to-refresh reloads use the newly picked
                // id.
                aiAdConfigId = aiId ?: ""
                viewModel.getAiAdConfig(aiId ?: aiAdConfigId)
                // Requested directly as well as through the config observer, so one pick issues
                // two ranking requests.
                viewModel.ranking(aiId ?: aiAdConfigId,SpUtil.getInt(this@RankingActivity,"GENDER",0))
                rankSelectAIDialog?.dismiss()
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,BehaviorTrigger.AI_RANK_SELECT_PEOPLE_CLICK.desc,"","启动页","")
            }
        }

        rankSelectAIDialog?.show()
    }

    /**
     * Offers another rewarded ad after an intimacy add, with num (the amount just added) shown in
     * the dialog. The ad group id is made once per dialog, so repeated taps on the same dialog
     * share it.
     */
    fun showAginUnlockDialog(num: String) {
        val adGroupId = AdIdGenerator.generateIdForAdGroupId()
        val aiUnlockDialog = AginUnlockDialog(this, num)
        aiUnlockDialog.tipListener = object : AginUnlockDialog.TipListener {

            override fun lookAds() {
                AdShowManager.showRewardAd(this@RankingActivity, object : RewardAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_AGAIN_LOOK.value,
                        adGroupId, false, 0, loadingDialog,
                        { complate ->

                        }
                    ) {
                        // Set only by a valid reward and read when the ad closes; each delegate
                        // instance has its own flag.
                        var isComplete = false

                        override fun onAdClose(
                            adEcpmInfo: AdEcpmInfo?, transId: String?
                        ) {
                            super.onAdClose(adEcpmInfo, transId)
                            // Intimacy is added only when a valid reward came before the close.
                            // For example, a skipped ad leaves the flag false and nothing is
                            // requested. A valid reward requests the add, whose result opens a new
                            // copy of this dialog.
                            if (isComplete) {
                                this@RankingActivity.viewModel.aiIntimacyAdd(aiAdConfigId, "reward_video")

                            }
                        }

                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean,
                            rewardType: Int, extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            // 奖励有效时，设置完成状态
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }
                    }, false)
                // Logged when the ad is requested, regardless of whether it completes.
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.value,"other","userClick","排行榜",BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_AGAIN_CLICK.desc,"","启动页","")
            }

            override fun showNativeAdView(nativeAdView: FrameLayout?) {
                // The !! throws on a null container; the native ad uses its own trigger, distinct
                // from the nickname dialog's.
                AdShowManager.showNativeAd(
                    this@RankingActivity, nativeAdView!!, object : NativeAdStateDelegate(
                        adsViewModel,
                        AdTrigger.AI_TIMER_DIALOG_NATIVE.value
                    ) {}, App.isVIP
                )

            }

            override fun close() {
                // Closing requests an interstitial under the same trigger as the nickname dialog's
                // close.
                AdShowManager.showIntersAd(this@RankingActivity, object :
                        IntersAdStateDelegate(
                            adsViewModel,
                            AdTrigger.AI_DIALOG_CLOSE_SHOW_INTERS.value
                        ) {}, App.isVIP)
                viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.value,"other","userClose","排行榜",BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_CLOSE.desc,"","启动页","")
            }
        }
        // Each call shows a new dialog and logs a show event, so every intimacy add result adds
        // one more show event.
        aiUnlockDialog.show()
        viewModel.behaviorAdd(BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.value,"other","userInto","排行榜",BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,BehaviorTrigger.AI_RANK_INTIMAY_CLAIM_DIALOG_SHOW.desc,"","启动页","")
    }

}
