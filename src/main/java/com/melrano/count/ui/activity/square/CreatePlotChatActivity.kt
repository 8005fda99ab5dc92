/*
 * Loads a story by storyId, lists its roles as check boxes and casts them to the story's parts in
 * the order they are checked. picked holds the casting, with role i playing part i, and showParts
 * redraws that mapping after every change. Start sends the part-to-role bindings to storyEnter;
 * its result opens the story room and closes this page, while an error only dismisses the loading
 * dialog and shows a toast.
 */
package com.melrano.count.ui.activity.square

import android.content.Intent
import android.widget.CheckBox
import com.melrano.count.ad.AdIdGenerator
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.api.BindingsItem
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.databinding.ActivityCreatePlotChatBinding
import com.melrano.count.ui.activity.chat.PlotChatActivity
import com.melrano.count.viewmodel.square.CreateViewModel

/**
 * Enters a story (extra storyId): the roles picked, in order, play the story's parts; entering opens
 * the story's room.
 */
class CreatePlotChatActivity : BaseActivity<ActivityCreatePlotChatBinding, CreateViewModel>() {

    private var storyId = ""
    private var parts: List<String> = emptyList()
    /**
     * Kept in check order and never longer than parts.
     */
    private val picked = ArrayList<AIDetailsData>()

    override fun getViewBinding() = ActivityCreatePlotChatBinding.inflate(layoutInflater)

    override fun getViewModelClass() = CreateViewModel::class.java

    override fun initObserver() {
        viewModel.storyDetailResult.observe(this) { story ->
            binding.title.text = story.title
            binding.intro.text = story.intro
            // A missing parts list counts as no parts, and then every pick is refused.
            parts = story.parts.orEmpty()
            showParts()
            story.roles.orEmpty().forEach { role ->
                binding.roleList.addView(CheckBox(this).apply {
                    text = role.aiName
                    // Unchecking removes the role and shifts later picks up: with parts A, B, C
                    // and picks x, y, z, unchecking x casts y as A and z as B and leaves C open.
                    // Setting isChecked to false re-enters this listener with checked false.
                    setOnCheckedChangeListener { _, checked ->
                        // A part is cast once: past the parts' number a pick is refused.
                        if (checked && picked.size == parts.size) isChecked = false
                        else if (checked) picked += role else picked -= role
                        showParts()
                    }
                })
            }
        }
        viewModel.storyEnterResult.observe(this) {
            dismissLoadingDialog()
            // roomId is passed on as a String extra.
            startActivity(Intent(this, PlotChatActivity::class.java).putExtra("roomId", it.roomId.toString()))
            finish()
        }
        viewModel.errorState.observe(this) {
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
    }

    private fun showParts() {
        // Each part shows the name of the role at its index, or 待选 when no role has been picked
        // for it yet.
        binding.parts.text = parts.mapIndexed { i, part -> "$part：${picked.getOrNull(i)?.aiName ?: "待选"}" }.joinToString("  ")
    }

    override fun initData() {
        storyId = intent.getStringExtra("storyId").orEmpty()
        viewModel.storyDetail(storyId)
    }

    override fun initClick() {
        binding.back.setOnClickListener { finish() }
        binding.start.setOnClickListener {
            // Only a full cast may start; because the listener caps picked at the number of parts,
            // passing this check means the sizes are equal.
            if (picked.size < parts.size) return@setOnClickListener ToastUtil.showMessage("请为每个角色选择扮演者")
            showLoadingDialog()
            // Part i is bound to the id of picked[i], in the order of parts.
            viewModel.storyEnter(storyId, parts.mapIndexed { i, part -> BindingsItem(part, picked[i].id.toString()) },
                AdIdGenerator.generateIdForAdGroupId())
        }
    }
}
