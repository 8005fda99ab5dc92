package com.melrano.count.ui.activity.square

import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.databinding.ActivityCreateRoleBinding

/**
 * The create-role screen that guidance, mine and square open; its form comes with the create-role job.
 */
class CreateRoleActivity : BaseActivity<ActivityCreateRoleBinding, BaseViewModel>() {

    override fun getViewBinding(): ActivityCreateRoleBinding = ActivityCreateRoleBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
