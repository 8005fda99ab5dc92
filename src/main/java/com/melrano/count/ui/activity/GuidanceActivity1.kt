/*
 * First step of onboarding: the user picks a gender and hobby tags, and the screen either forwards
 * them to GuidanceActivity2 or skips straight to MainActivity after submitting defaults. Hobby
 * tags are requested on start and again on every gender switch. A 5-second timer re-runs login if
 * no tags have arrived, and a successful login refetches tags along with other data. Tapping the
 * hobby image opens CreateRoleActivity directly when permission is granted. Otherwise each
 * finished rewarded ad is counted until createRoleNum is reached, then an unlock is requested, and
 * a true unlock result opens role creation.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.melrano.count.App
import com.melrano.count.R
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.databinding.ActivityGuidance1Binding
import com.melrano.count.manage.PageEventTrack
import com.melrano.count.manage.TrackPage
import com.melrano.count.ui.activity.square.CreateRoleActivity
import com.melrano.count.viewmodel.GuidanceViewModel
import com.melrano.count.viewmodel.ads.AdsViewModel

class GuidanceActivity1 : BaseActivity<ActivityGuidance1Binding, GuidanceViewModel>() {

    private val adsViewModel: AdsViewModel by lazy {
        App.getAdsViewModel()
    }
    /**
     * Main-thread handler, used only to schedule and cancel the hobby tag timeout.
     */
    private val handler = Handler(Looper.getMainLooper())

    // If hobby tags do not arrive in time, log in again so they are requested after login
    private val hobbyTagsTimeoutRunnable = Runnable {
        // Falls back to "0" when the system info or its ad data is missing.
        val adId = AppDataManager.systemInfoData?.ad?.id ?: "0"
        val boxId = SpUtil.getString(this, "BOX_ID", "")
        // Login only re-runs when a box id was saved; otherwise the timeout does nothing.
        if (!boxId.isNullOrEmpty()) {
            App.getLoginViewModel().login(adId)
        }
    }

    /**
     * 1 is set by the boy option and 0 by the girl option, so the default 0 matches girl.
     */
    private var gender = 0

    /**
     * Holds the last delivered tag list; selected label positions index into it, so it must stay
     * in the same order as the labels shown.
     */
    private var hobbyTags: List<GuideHobbyTagV5Data> = emptyList()


    //是否解锁自创角色权限
    private var createPermission: Boolean = true

    //广告解锁次数
    private var roleAdsNum = 0

    //需要看广告次数才能解锁自创角色
    private var createRoleNum = AppDataManager.getUnlockConfigByCode("CUSTOM_ROLE_CREATE")?.adCount ?: 1

    override fun getViewBinding(): ActivityGuidance1Binding {
        return ActivityGuidance1Binding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<GuidanceViewModel> {
        return GuidanceViewModel::class.java
    }

    private fun apiGender(): Int {
        // Maps the raw value to the API value, e.g. gender 1 gives 1 and gender 0 gives 2.
        return if (gender == 1) 1 else 2
    }

    override fun initObserver() {
        super.initObserver()
        // A login started by the timeout lands here; a non-empty token reloads unlock config,
        // intimacy, tags and user info.
        App.getLoginViewModel().loginResult.observe(this) { data ->
            if (data != null && data.token.isNotEmpty()) {
                viewModel.unlockConfigGetAll()
                viewModel.getAiIntimacy()
                viewModel.guideHobbyTagsByGender(apiGender())
                viewModel.findUserInfo()
            }
        }
        viewModel.guideHobbyTagsByGenderResult.observe(this) { tags: List<GuideHobbyTagV5Data> ->
            handler.removeCallbacks(hobbyTagsTimeoutRunnable)
            hobbyTags = tags
            binding.labelView.setLabels(tags.map { it.tagName })
            FontManager.applyFont(binding.labelView, 0)
        }
        viewModel.customCreatePermissionResult.observe(this) { data ->
            if (data.needUnlock) {
                createPermission = false
            } else {
                createPermission = true
            }
        }
        viewModel.customRoleUnlockResult.observe(this) {
            if (it) {
                startCreateRole()
            }
        }
    }

    override fun initData() {
        super.initData()
        // The timer is armed before the first request; if no tag result arrives within 5000 ms,
        // hobbyTagsTimeoutRunnable runs.
        handler.postDelayed(hobbyTagsTimeoutRunnable, 5000)
        viewModel.guideHobbyTagsByGender(apiGender())
    }

    private fun startCreateRole() {
        startActivity(Intent(this, CreateRoleActivity::class.java).apply {
            // Tells CreateRoleActivity it came from the guide and passes the raw gender (0 or 1),
            // not the API value.
            putExtra("extra_from_guide", true)
            putExtra("extra_guide_gender", gender)
        })
    }

    override fun initClick() {
        super.initClick()
        // Next stays disabled until at least one label is selected; every label click re-evaluates
        // it.
        binding.nextBtn.isEnabled = false
        binding.labelView.setOnLabelClickListener { label, data, position ->
            binding.nextBtn.isEnabled = binding.labelView.selectLabels.size > 0
        }

        binding.jumpBtn.setOnClickListener {
            // Skipping stores gender 0, marks guidance done and submits gender 0 with null tags,
            // empty texts and last argument 1.
            SpUtil.putInt(this, "GENDER", 0)
            SpUtil.putInt(this, "GUIDANCE", 1)
            viewModel.guideSubmitV5(0, null, "", "", 1)
            startActivity(Intent(this, MainActivity::class.java))
        }

        binding.nextBtn.setOnClickListener {
            val selectedIndices = binding.labelView.selectLabels
            // Turns selected positions into tag ids, e.g. positions [0, 2] give hobbyTags[0].id
            // and hobbyTags[2].id; an ArrayList is used so it can travel as a Serializable extra,
            // which GuidanceActivity2 reads back.
            val tagIds = selectedIndices.mapTo(ArrayList()) { idx -> hobbyTags[idx].id }
            // Logs the comma-joined ids with the API gender, e.g. "tag_id=5,9;category=2".
            PageEventTrack.track(
                TrackPage.MORE,
                BehaviorTrigger.PAGE_EVENT_MORE_TAG_SELECT,
                "other",
                null,
                "tag_id=${tagIds.joinToString(",")};category=${apiGender()}"
            )
            startActivity(Intent(this, GuidanceActivity2::class.java).apply {
                putExtra("gender", gender)
                putExtra("tagIds", tagIds)
            })
        }
        binding.hobbyImg.setOnClickListener {
            if (createPermission) {
                startCreateRole()
            } else {
                val adGroupId = AdIdGenerator.generateIdForAdGroupId()
                val triggerPoint = AdTrigger.AI_SQUARE_CREATE_ROLE_UNLOCK.value
                // The reward callback increments roleAdsNum once per completed ad; when it reaches
                // createRoleNum (1 by default) the behavior is logged and an unlock is requested
                // with the same ad group id.
                val adState = object : RewardAdStateDelegate(
                    adsViewModel, triggerPoint, adGroupId, false, 0, loadingDialog, { _ ->
                        roleAdsNum++
                        if (roleAdsNum >= createRoleNum) {
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_SQUARE_EVENT.value,
                                "other",
                                "other",
                                "广场页面",
                                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                BehaviorTrigger.AI_SQUARE_EVENT.desc,
                                "自创角色解锁成功", "首页", ""
                            )
                            // The result comes back through customRoleUnlockResult, which starts
                            // role creation when it is true.
                            viewModel.customRoleUnlock(adGroupId)
                        }
                    }
                ) {}
                AdShowManager.showRewardAd(this, adState, false)
            }
        }
        binding.boy.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_true)
            binding.girlImg.setImageResource(R.drawable.ic_girl_false)
            binding.boyText.setTextColor(resources.getColor(R.color.color_796))
            binding.girlText.setTextColor(resources.getColor(R.color.white))
            gender = 1
            // Each gender switch requests a new tag list, and the timeout is not re-armed.
            viewModel.guideHobbyTagsByGender(apiGender())
        }
        binding.girl.setOnClickListener {
            binding.boyImg.setImageResource(R.drawable.ic_boy_false)
            binding.girlImg.setImageResource(R.drawable.ic_girl_true)
            binding.boyText.setTextColor(resources.getColor(R.color.white))
            binding.girlText.setTextColor(resources.getColor(R.color.color_796))
            gender = 0
            viewModel.guideHobbyTagsByGender(apiGender())
        }
    }

    override fun onResume() {
        super.onResume()
        //调查自创角色权限
        viewModel.customCreatePermission()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels a pending timeout so the runnable cannot fire after the activity is destroyed.
        handler.removeCallbacks(hobbyTagsTimeoutRunnable)
    }


}
