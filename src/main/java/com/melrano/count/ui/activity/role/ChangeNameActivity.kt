/*
 * Lets the user set a character's exclusive name, background persona and relation to them, with
 * the last two fields locked until rewarded ads are watched. initData reads the character's id,
 * name and avatar from the intent and requests the saved identity. The fetch result and both
 * unlock results all go through setData, which fills the fields and shows or hides each lock
 * overlay. The save button sends all three texts, and its result closes the screen. Background
 * persona needs one ad per attempt, while role relation counts ads in num against adCount within
 * this activity instance; every user step is also sent as a behavior event.
 */
package com.melrano.count.ui.activity.role

import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.melrano.count.App
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.ad.AdShowManager
import com.melrano.count.ad.AdTrigger
import com.melrano.count.ad.adaction.RewardAdStateDelegate
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.GlideUtil
import com.melrano.count.common.utils.GradientTextUtil
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.IdentitySaveData
import com.melrano.count.databinding.ActivityChangeNameBinding
import com.melrano.count.viewmodel.ads.AdsViewModel
import com.melrano.count.viewmodel.chat.ChangeNameViewModel

class ChangeNameActivity : BaseActivity<ActivityChangeNameBinding, ChangeNameViewModel>() {

    private val TAG = "ChangeNameActivity"

    /**
     * Character id taken from the intent. It keys every identity request and is appended to every
     * behavior event label.
     */
    var aiAdConfigId = ""
    var aiAdConfigName = ""
    private var aiAdConfigImg = ""

    var adCount: Int? = null// 需要解锁的广告次数

    /**
     * Counts rewarded ads earned toward the role relation unlock. It lives only in this activity
     * instance: setData never resets it and it is not stored, so a recreated screen starts again
     * at 0.
     */
    var num = 0// 当前次数

    //解锁亲密关系
    val adGroupIdRole = AdIdGenerator.generateIdForAdGroupId()

    // ViewModel 延迟初始化
    private val adsViewModel: AdsViewModel by lazy {
        // Comes from the App object rather than being created for this activity, and is passed to
        // each reward ad delegate below.
        App.adsViewModel
    }

    /**
     * The unlock ad count for role relation is read once, when the activity is constructed, from
     * the "ROLE_RELATION" unlock config. It stays null if that config has no entry, and one ad
     * then unlocks.
     */
    init {
        val configByCode =
            AppDataManager.getUnlockConfigByCode("ROLE_RELATION")
        adCount = configByCode?.adCount
    }

    override fun getViewBinding(): ActivityChangeNameBinding {
        return ActivityChangeNameBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChangeNameViewModel> {
        return ChangeNameViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // The saved payload is not used; a successful save only shows a toast and closes the page.
        viewModel.identitySaveResult.observe(this) { data ->
            ToastUtil.showMessage("保存成功")
            finish()
        }

        viewModel.identityGetResult.observe(this) { data ->
            setData(data)
        }
        // An unlock returns the whole identity, so setData both refreshes the fields and hides the
        // overlay whose unlocked flag is now true.
        viewModel.identityUnlockRoleRelationResult.observe(this) { data ->
            setData(data)
        }
        viewModel.identityUnlockBgPersonaResult.observe(this) { data ->
            setData(data)
        }

    }

    override fun initData() {
        super.initData()
        // 适配顶部栏的窗口边距
        setupWindowInsetsForTopBar()

        //接收传递过来的角色id，角色名称，角色头像
        aiAdConfigId = intent.getStringExtra("aiAdConfigId").toString()
        // getStringExtra gives null for a missing extra, and calling toString() on that null
        // yields the text "null", so these fields are never null.
        aiAdConfigName = intent.getStringExtra("aiAdConfigName").toString()
        aiAdConfigImg = intent.getStringExtra("aiAdConfigImg").toString()

        GlideUtil.loadImage(this, aiAdConfigImg, binding.avatar)

        // The character name is built into both section titles. For the name Luna, the first title
        // reads "Luna对我的专属称呼".
        binding.nameTitle.text = "${aiAdConfigName}对我的专属称呼"
        binding.relationshipTitle.text = "${aiAdConfigName}和我的关系"

        LogUtil.d(TAG, "aiAdConfigId: $aiAdConfigId")
        // The response comes back through identityGetResult, which fills the form in setData.
        viewModel.identityGet(aiAdConfigId)

        // Logs the page view. The detail string joins action, id and name with dashes, for example
        // id 42 and name Luna give "专属身份页展示-42-Luna".
        viewModel.behaviorAdd(
            BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
            "other",
            "userInto",
            "专属身份页",
            BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
            BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
            "专属身份页展示" + "-" + aiAdConfigId + "-" + aiAdConfigName,
            "启动页",
            "",
        )


    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }

        binding.button.setOnClickListener {
            // isBlank also rejects a name made only of spaces. Background persona and role
            // relation may be empty and are still sent.
            if (binding.exclusiveName.text.toString().isBlank()) {
                ToastUtil.showMessage("请输入专属名称")
                return@setOnClickListener
            }

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                "other",
                "userClick",
                "专属身份页",
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                "点击保存" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                "启动页",
                "",
            )

            // All three field texts are sent as typed, without trimming, whether or not their lock
            // overlays are showing.
            viewModel.identitySave(
                aiAdConfigId,
                binding.exclusiveName.text.toString(),
                binding.bgPersona.text.toString(),
                binding.roleRelation.text.toString(),
            )
        }

        //背景人设解锁
        binding.bgPersonaLock.setOnClickListener {

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                "other",
                "userClick",
                "专属身份页",
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                "点击背景人设解锁" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                "启动页",
                "",
            )

            // A new group id is created on every click, so each background persona attempt is
            // tracked separately. Role relation instead reuses adGroupIdRole, which is fixed for
            // this activity instance.
            val adGroupIdBgPersona = AdIdGenerator.generateIdForAdGroupId()

            // The lambda handed to the delegate logs the success event and asks the server to
            // unlock the background persona with this click's group id. reInitAd is passed as
            // false.
            AdShowManager.showRewardAd(
                this@ChangeNameActivity,
                rewardCallback = object : RewardAdStateDelegate(
                    adsViewModel, AdTrigger.AI_LOOK_ADS_UNLOCK_BG_PERSONA.value,
                    adGroupIdBgPersona, false, 0,
                    loadingDialog, {
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                            "other",
                            "other",
                            "专属身份页",
                            BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                            BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                            "背景人设解锁成功" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                            "启动页",
                            "",
                        )

                        viewModel.identityUnlockBgPersona(
                            aiAdConfigId,
                            adGroupIdBgPersona,
                        )
                    }
                ) {
                    // Runs the base close handling first. If no reward arrived, it only logs a
                    // failure event, and no unlock request is made.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()) {
                            this@ChangeNameActivity.viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                "other",
                                "other",
                                "专属身份页",
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "背景人设解锁失败" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                                "启动页",
                                "",
                            )
                        }
                    }
                },
                reInitAd = false
            )
        }

        binding.roleRelationLock.setOnClickListener {

            viewModel.behaviorAdd(
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                "other",
                "userClick",
                "专属身份页",
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                "点击人物关系解锁" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                "启动页",
                "",
            )

            //执行解锁
            AdShowManager.showRewardAd(
                this@ChangeNameActivity,
                rewardCallback = object : RewardAdStateDelegate(
                    adsViewModel, AdTrigger.AI_LOOK_ADS_UNLOCK_ROLE_RELATION.value,
                    adGroupIdRole, false, 0,
                    loadingDialog, {
                        // Each earned ad raises num and updates the counter. With adCount 3, the
                        // first ad shows "视频解锁（1/3）" and does not unlock, while the third brings
                        // num to 3 and sends the unlock request.
                        num++
                        binding.tvRoleRelationLock.text = "视频解锁（$num/${adCount}）"
                        // When adCount is null the threshold is 1, so the first earned ad unlocks.
                        // Ads earned after the threshold still pass this check, so each one sends
                        // the unlock request again.
                        if (num >= (adCount ?: 1)) {
                            viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                "other",
                                "other",
                                "专属身份页",
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "专属关系解锁成功" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                                "启动页",
                                "",
                            )

                            //执行解锁
                            viewModel.identityUnlockRoleRelation(
                                aiAdConfigId,
                                adGroupIdRole,
                            )
                        }
                    }
                ) {
                    // Same as the background persona close handler: a close without a reward logs
                    // a failure event, and num is left unchanged.
                    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                        super.onAdClose(adEcpmInfo, transId)
                        if (!isRewardArrived()) {
                            this@ChangeNameActivity.viewModel.behaviorAdd(
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.value,
                                "other",
                                "other",
                                "专属身份页",
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                BehaviorTrigger.AI_CHANGE_NAME_EVENT.desc,
                                "专属关系解锁失败" + "-" + aiAdConfigId + "-" + aiAdConfigName,
                                "启动页",
                                "",
                            )
                        }
                    }
                },
                reInitAd = false
            )

        }

    }

    /**
     * 设置页面数据
     */
    private fun setData(identitySaveData: IdentitySaveData) {

        // Null fields keep whatever the input already holds, so a response missing a value does
        // not clear it.
        if (identitySaveData.exclusiveName != null) {
            binding.exclusiveName.setText(identitySaveData.exclusiveName)
        }
        if (identitySaveData.bgPersona != null) {
            binding.bgPersona.setText(identitySaveData.bgPersona)
        }
        if (identitySaveData.roleRelation != null) {
            binding.roleRelation.setText(identitySaveData.roleRelation)
        }

        // A locked background persona always shows a progress of 0 out of 1, because one ad
        // unlocks it.
        if (identitySaveData.bgPersonaUnlocked) {
            binding.bgPersonaLock.visibility = View.GONE
        } else {
            binding.bgPersonaLock.visibility = View.VISIBLE
            binding.tvbgPersonaLock.text = "视频解锁（0/1）"
            GradientTextUtil.applyPinkGradient(binding.tvbgPersonaLock)
        }
        if (identitySaveData.roleRelationUnlocked) {
            binding.roleRelationLock.visibility = View.GONE
        } else {
            binding.roleRelationLock.visibility = View.VISIBLE
            // The label shows 0 out of adCount and does not read num, so it does not reflect ads
            // already earned in this session.
            binding.tvRoleRelationLock.text = "视频解锁（0/${adCount}）"
            GradientTextUtil.applyPinkGradient(binding.tvRoleRelationLock)
        }
    }
}
