package com.melrano.count.ui.activity

import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.databinding.ActivityVipNewBinding

/**
 * The VIP screen that the force guide and the backpack open; its packages come with the VIP job.
 */
class VipNewActivity : BaseActivity<ActivityVipNewBinding, BaseViewModel>() {

    override fun getViewBinding(): ActivityVipNewBinding = ActivityVipNewBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
}
