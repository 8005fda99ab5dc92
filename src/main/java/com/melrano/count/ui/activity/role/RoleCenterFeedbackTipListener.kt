/*
 * Forwards the three FeedbackDialog answers to the activity's view model; closing the dialog does
 * nothing.
 */
package com.melrano.count.ui.activity.role

import com.melrano.count.ui.dialog.FeedbackDialog

internal class RoleCenterFeedbackTipListener(
    private val activity: RoleCenterActivity
) : FeedbackDialog.TipListener {

    override fun sure(
        peopleStr: String?,
        sceneStr: String?,
        halloffameStr: String?
    ) {
        // String templates turn each argument into a String before submission.
        activity.viewModel.submitUserFeedback("$peopleStr","$sceneStr","$halloffameStr")
    }

    override fun close() {
    }
}
