/*
 * Holds the user on a guide screen until a gate is released. The back key is swallowed, and the
 * button opens VipNewActivity with a flag extra. Each later resume checks VestGateManager, first
 * its cached value and then a fresh fetch. Once either gives false, goMain records an entry event,
 * opens MainActivity and finishes this screen.
 */
package com.melrano.count.ui.activity

import android.content.Intent
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.LogUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.databinding.ActivityVestForceGuideBinding
import com.melrano.count.manage.BehaviorTracker
import com.melrano.count.manage.VestGateManager
import kotlinx.coroutines.launch

/**
 * 强制付费引导页。
 *
 * onResume 时检查付费关卡是否已放行，放行（false）后跳 [MainActivity]。
 */
class VestForceGuideActivity : BaseActivity<ActivityVestForceGuideBinding, BaseViewModel>() {

    private val TAG = "VestForceGuideActivity"
    /**
     * The first onResume follows creation and skips the gate check. Later resumes, such as on
     * returning from VipNewActivity, run it.
     */
    private var firstResume = true
    /**
     * Set once by goMain, so repeated resumes or a late fetch result cannot start MainActivity
     * twice.
     */
    private var jumped = false

    override fun getViewBinding(): ActivityVestForceGuideBinding =
        ActivityVestForceGuideBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        super.initData()
        // 拦截返回：付费未完成前一律忽略返回键
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                LogUtil.d(TAG, "back ignored: force pay not finished")
            }
        })
    }

    override fun initClick() {
        super.initClick()
        binding.enterButton.setOnClickListener {
            val intent = Intent(this, VipNewActivity::class.java)
            intent.putExtra("vest_from_force_guide", true)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        if (jumped) return
        // 首次进入不检查
        if (firstResume) {
            firstResume = false
            return
        }
        // 内存标志已放行则直接跳转
        if (VestGateManager.getNeedForceGuide() == false) {
            goMain()
            return
        }
        // 否则重新拉取一次放行状态，返回 false 时跳转
        lifecycleScope.launch {
            // Only an explicit false releases the gate. Any other result keeps the user here until
            // the next resume.
            if (VestGateManager.fetch() == false) goMain()
        }
    }

    private fun goMain() {
        if (jumped) return
        jumped = true
        LogUtil.d(TAG, "gate released, go main")
        // 进入首页打点
        BehaviorTracker.track(
            BehaviorTrigger.AI_FORCE_ENTER_HOME,
            "userInto", "首页", "", "付费引导图"
        )
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
