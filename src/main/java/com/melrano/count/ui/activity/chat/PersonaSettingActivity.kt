/*
 * Lets the user enter a persona description and preference for a role, then submits them through
 * the view model and closes with RESULT_OK once the save result arrives. initData reads the role
 * id, the operation and resource ids and any existing text from the intent extras. save checks the
 * input and sets the saving flag. Each of the three observers clears that flag and the loading
 * dialog, whichever way the request ends.
 */
package com.melrano.count.ui.activity.chat

import android.app.Activity

import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.databinding.ActivityPersonaSettingBinding
import com.melrano.count.viewmodel.chat.PersonaSettingViewModel

/**
 * 新建/编辑人设。
 *
 * 传入原描述或偏好时显示为编辑，否则为新建；{@code aiAdConfigId} 必须大于 0 才能保存，
 * 保存时一并提交传入的 {@code v5OperationId} / {@code v5ResourceId}。
 */
class PersonaSettingActivity : BaseActivity<ActivityPersonaSettingBinding, PersonaSettingViewModel>() {

    private var roleId: Long = 0L
    private var operationId: String = ""
    private var resourceId: String = ""
    /**
     * Set by save and cleared by every observer, so taps on the save button are ignored while a
     * request is pending.
     */
    private var saving = false

    override fun getViewBinding(): ActivityPersonaSettingBinding =
        ActivityPersonaSettingBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<PersonaSettingViewModel> = PersonaSettingViewModel::class.java

    override fun initObserver() {
        viewModel.personaMaskSaveResult.observe(this) {
            saving = false
            dismissLoadingDialog()
            ToastUtil.showMessage("保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        viewModel.errorState.observe(this) {
            saving = false
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
        viewModel.apiException.observe(this) { e ->
            saving = false
            dismissLoadingDialog()
            // Falls back to a generic failure message when the exception message is null or blank.
            ToastUtil.showMessage(e.msg.orEmpty().ifBlank { "保存失败" })
        }
    }

    override fun initData() {
        super.initData()
        FontManager.applyFont(binding.title, 2)
        // A missing or non-numeric extra, such as "abc", becomes 0L, which save then rejects.
        roleId = intent.getStringExtra(EXTRA_AI_ROLE_ID)?.toLongOrNull() ?: 0L
        operationId = intent.getStringExtra(EXTRA_OPERATION_ID) ?: ""
        resourceId = intent.getStringExtra(EXTRA_RESOURCE_ID) ?: ""

        val description = intent.getStringExtra(EXTRA_DESCRIPTION).orEmpty()
        val preference = intent.getStringExtra(EXTRA_PREFERENCE).orEmpty()
        binding.title.text = if (description.isNotBlank() || preference.isNotBlank()) {
            "编辑人设"
        } else {
            "新建人设"
        }
        binding.etDescription.setText(description)
        binding.etPreference.setText(preference)
    }

    override fun initClick() {
        super.initClick()

        binding.back.setOnClickListener { finish() }
        binding.btnSave.setOnClickListener { save() }
    }

    private fun save() {
        if (saving) return
        // Because both fields are trimmed, a whitespace-only description counts as empty and is
        // rejected, while the preference may be left empty.
        val description = binding.etDescription.text.toString().trim()
        val preference = binding.etPreference.text.toString().trim()
        if (description.isEmpty()) {
            ToastUtil.showMessage("请填写人设描述")
            return
        }
        if (roleId <= 0L) {
            ToastUtil.showMessage("角色信息缺失，请返回重试")
            return
        }

        // The flag and the loading dialog are set only after both checks pass, so a rejected tap
        // leaves nothing for the observers to clear.
        saving = true
        showLoadingDialog()
        viewModel.personaMaskSave(
            roleId = roleId,
            personaDescription = description,
            personaPreference = preference,
            v5OperationId = operationId,
            v5ResourceId = resourceId,
        )
    }

    companion object {
        const val EXTRA_AI_ROLE_ID = "aiAdConfigId"
        const val EXTRA_DESCRIPTION = "personaDescription"
        const val EXTRA_PREFERENCE = "personaPreference"
        const val EXTRA_OPERATION_ID = "v5OperationId"
        const val EXTRA_RESOURCE_ID = "v5ResourceId"
    }
}
