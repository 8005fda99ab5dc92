/*
 * Collects three required text fields, submits them through FeedbackViewModel, and records the
 * outcome as a page tracking event. pendingFeedbackContent holds the submitted text from the
 * moment of sending until the first result or error is tracked, then it is cleared, so each
 * submission is tracked at most once. A loading dialog is shown before the request and closed when
 * the loading state becomes Success or Error. A successful result shows a toast and closes the
 * screen.
 */
package com.melrano.count.ui.activity

import android.text.TextUtils
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.base.LoadingState
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.databinding.ActivityFeedbackBinding
import com.melrano.count.manage.PageEventTrack
import com.melrano.count.manage.TrackPage
import com.melrano.count.viewmodel.FeedbackViewModel

class FeedbackActivity : BaseActivity<ActivityFeedbackBinding, FeedbackViewModel>() {

    /**
     * Empty means no submission is waiting to be tracked.
     */
    private var pendingFeedbackContent: String = ""

    override fun getViewBinding(): ActivityFeedbackBinding {
        return ActivityFeedbackBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<FeedbackViewModel> {
        return FeedbackViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.loadingState.observe(this) { state ->
            if (state == LoadingState.Success || state == LoadingState.Error) {
                dismissLoadingDialog()
            }
        }
        viewModel.submitUserFeedbackResult.observe(this) { result ->
            reportFeedbackSubmit(result)
            if (result) {
                ToastUtil.showMessage("反馈成功")
                finish()
            }
        }
        viewModel.errorState.observe(this) {
            // An error is tracked only while a submission is pending; errors at other times are
            // ignored.
            if (pendingFeedbackContent.isNotBlank()) {
                reportFeedbackSubmit(false)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener { finish() }
        binding.sure.setOnClickListener { submitFeedback() }
    }

    private fun submitFeedback() {
        val people = binding.people.text.toString().trim()
        val scene = binding.scene.text.toString().trim()
        val hallOfFame = binding.halloffame.text.toString().trim()

        // The fields are checked in order, and the first empty one shows a toast and sends
        // nothing.
        if (TextUtils.isEmpty(people)) {
            ToastUtil.showMessage("请输入您想要的角色")
            return
        }
        if (TextUtils.isEmpty(scene)) {
            ToastUtil.showMessage("请输入您想要的场景")
            return
        }
        if (TextUtils.isEmpty(hallOfFame)) {
            ToastUtil.showMessage("请输入您想要的名人")
            return
        }

        // 去掉埋点备注中用作分隔的字符
        pendingFeedbackContent = "角色:$people,场景:$scene,名人:$hallOfFame"
            .replace(";", "，")
            .replace("|", " ")
        showLoadingDialog()
        viewModel.submitUserFeedback(people, scene, hallOfFame)
    }

    private fun reportFeedbackSubmit(success: Boolean) {
        if (pendingFeedbackContent.isBlank()) {
            return
        }
        // The remark looks like "content=...;result=success", with ';' as the separator between
        // its two parts.
        PageEventTrack.track(
            page = TrackPage.FEEDBACK,
            trigger = BehaviorTrigger.PAGE_EVENT_FEEDBACK_SUBMIT,
            behaviorType = "userClick",
            remark = "content=$pendingFeedbackContent;result=${if (success) "success" else "fail"}"
        )
        // Clearing this stops a later error or repeated result from being tracked a second time.
        pendingFeedbackContent = ""
    }
}
