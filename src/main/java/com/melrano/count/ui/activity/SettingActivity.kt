package com.melrano.count.ui.activity

import com.melrano.count.R
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.databinding.ActivityPlainPageBinding

/**
 * The settings, posts and tutorial screens that the mine page opens: a title bar with back and the
 * page's text.
 */
open class PlainPageActivity(private val title: Int, private val content: Int) : BaseActivity<ActivityPlainPageBinding, BaseViewModel>() {

    override fun getViewBinding() = ActivityPlainPageBinding.inflate(layoutInflater)

    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.title.setText(title)
        binding.content.setText(content)
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
    }
}

/** 设置 */
class SettingActivity : PlainPageActivity(R.string.setting_title, R.string.setting_content)
