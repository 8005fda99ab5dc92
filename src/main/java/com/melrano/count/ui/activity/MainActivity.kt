package com.melrano.count.ui.activity

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.melrano.count.R
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.SpUtil
import com.melrano.count.data.model.remote.user.RecordsData
import com.melrano.count.databinding.ActivityMainBinding
import com.melrano.count.ui.activity.role.RoleCenterActivity
import com.melrano.count.ui.fragment.BannerFragment
import com.melrano.count.ui.fragment.home.AllFragment
import com.melrano.count.viewmodel.home.HomeViewModel

/**
 * 首页：底部四个标签（首页、广场、消息、我的）。首页上有轮播图和精选、排行榜、亲密榜三个子页。
 */
class MainActivity : BaseActivity<ActivityMainBinding, HomeViewModel>() {

    companion object {
        /** 首页当前的 AI（轮播图第一位）：没有选中 AI 的页面用它。 */
        var aiId: String? = null
    }

    /** 首页的三个子页，然后是广场、消息、我的；各标签的页由它的 issue 换上。 */
    private val pages: List<Lazy<Fragment>> = listOf(
        lazy { AllFragment() }, lazy { Fragment() }, lazy { Fragment() },
        lazy { Fragment() }, lazy { Fragment() }, lazy { Fragment() },
    )
    private var current = -1
    private var homePage = 0

    override fun getViewBinding(): ActivityMainBinding = ActivityMainBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun initObserver() {
        viewModel.contentAiAdConfigPageResult.observe(this) { page ->
            val banners = page.records.filterNotNull()
            if (aiId == null) aiId = banners.firstOrNull()?.id?.toString()
            binding.banner.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount() = banners.size
                override fun getItem(position: Int) = BannerFragment().apply {
                    setRecordsData(banners[position])
                    onBannerClickListener = object : BannerFragment.OnBannerClickListener {
                        override fun onBannerClick(recordsData: RecordsData?) = openRole(recordsData?.id)
                    }
                }
            }
        }
    }

    override fun initData() {
        showPage(0)
        viewModel.contentAiAdConfigPage(1, 5, SpUtil.getInt(this, "GENDER", 0), "banner")
    }

    override fun initClick() {
        listOf(binding.tabAll, binding.tabRanking, binding.tabIntimacy, binding.tabSquare, binding.tabMessage, binding.tabMine)
            .forEachIndexed { i, tab -> tab.setOnClickListener { showPage(i) } }
        binding.tabHome.setOnClickListener { showPage(homePage) }
    }

    /** 回到首页精选 */
    fun switchToHomeFragment() = showPage(0)

    /** 去广场（创作） */
    fun switchToCreateFragment() = showPage(3)

    private fun showPage(index: Int) {
        if (index == current) return
        val t = supportFragmentManager.beginTransaction()
        if (current >= 0) t.hide(pages[current].value)
        val page = pages[index].value
        if (page.isAdded) t.show(page) else t.add(R.id.container, page)
        t.commitNow()
        current = index
        if (index < 3) homePage = index
        binding.homeHeader.visibility = if (index < 3) View.VISIBLE else View.GONE
        listOf(binding.tabAll, binding.tabRanking, binding.tabIntimacy).forEachIndexed { i, tab -> tab.isSelected = i == homePage }
        binding.tabHome.isSelected = index < 3
        listOf(binding.tabSquare, binding.tabMessage, binding.tabMine).forEachIndexed { i, tab -> tab.isSelected = i + 3 == index }
    }

    private fun openRole(id: Int?) {
        startActivity(Intent(this, RoleCenterActivity::class.java).putExtra("aiAdConfigId", id.toString()))
    }
}
