package com.melrano.count.ui.activity

import com.melrano.count.common.base.BaseActivity
import com.melrano.count.databinding.ActivityMainBinding
import com.melrano.count.viewmodel.home.HomeViewModel

/**
 * The home screen that launch and onboarding lead to; its tabs come with the home screens.
 */
class MainActivity : BaseActivity<ActivityMainBinding, HomeViewModel>() {

    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java
}
