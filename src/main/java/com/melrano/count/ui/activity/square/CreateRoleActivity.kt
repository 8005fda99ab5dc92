/*
 * Creates a custom role from a name, a gender and a persona. initData first asks
 * customCreatePermission, and a locked result for a non-VIP user closes the page before anything
 * is sent. The create button validates input, shows the loading dialog and calls customRoleCreate;
 * the role detail result or an error dismisses that dialog. gender is shared between the two
 * gender buttons and the create call.
 */
package com.melrano.count.ui.activity.square

import android.content.Intent
import com.melrano.count.App
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.databinding.ActivityCreateRoleBinding
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.viewmodel.square.CreateViewModel

/**
 * 创建自创角色：名字、性别、人设。Guidance, Mine and Square open it once the creation is unlocked
 * (or for a VIP); it checks that permission again, creates the role and reads it back. From the
 * guide (extra_from_guide, with extra_guide_gender 1 for a male role) it ends the guide and goes home.
 */
class CreateRoleActivity : BaseActivity<ActivityCreateRoleBinding, CreateViewModel>() {

    /**
     * Read once; decides whether a created role ends the guide.
     */
    private val fromGuide by lazy { intent.getBooleanExtra("extra_from_guide", false) }
    /** 1 男，2 女 */
    private var gender = 2

    override fun getViewBinding(): ActivityCreateRoleBinding = ActivityCreateRoleBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<CreateViewModel> = CreateViewModel::class.java

    override fun initObserver() {
        viewModel.customCreatePermissionResult.observe(this) {
            // Only a permission that needs unlocking together with a non-VIP user closes the page.
            if (it.needUnlock && !App.isVIP()) {
                ToastUtil.showMessage("请先完成视频任务解锁创建")
                finish()
            }
        }
        viewModel.customRoleDetailResult.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage("角色「${it.aiName}」创建成功")
            if (fromGuide) {
                // Marks the guide as done by setting GUIDANCE to 1 before opening the main page.
                SpUtil.putInt(this, "GUIDANCE", 1)
                startActivity(Intent(this, MainActivity::class.java))
            }
            // Finished in both cases; outside the guide the user returns to the page that opened
            // this one.
            finish()
        }
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
    }

    override fun initData() {
        // Only an extra of exactly 1 selects male; a missing or any other value selects female
        // (2).
        selectGender(if (intent.getIntExtra("extra_guide_gender", 0) == 1) 1 else 2)
        viewModel.customCreatePermission()
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.male.setOnClickListener { selectGender(1) }
        binding.female.setOnClickListener { selectGender(2) }
        binding.button.setOnClickListener {
            val name = binding.name.text.toString().trim()
            val persona = binding.persona.text.toString().trim()
            // Name is checked before persona, so with both empty only the name prompt shows.
            when {
                name.isEmpty() -> ToastUtil.showMessage("请输入角色名字")
                persona.isEmpty() -> ToastUtil.showMessage("请输入角色人设")
                else -> {
                    showLoadingDialog()
                    viewModel.customRoleCreate(name, gender, persona)
                }
            }
        }
    }

    private fun selectGender(value: Int) {
        // Keeps the field and the two buttons' selected states in step; only 1 or 2 are passed
        // here.
        gender = value
        binding.male.isSelected = value == 1
        binding.female.isSelected = value == 2
    }
}
