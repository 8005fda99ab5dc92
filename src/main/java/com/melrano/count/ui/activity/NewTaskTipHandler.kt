/*
 * Routes NewTaskDialog callbacks to MainActivity: sure passes type, status and the dialog to
 * newTaskButtonEvent, adComplet reports the event id, and close does nothing.
 */
package com.melrano.count.ui.activity

import com.melrano.count.ui.dialog.NewTaskDialog

class NewTaskTipHandler(
    private val activity: MainActivity,
    private val dialog:NewTaskDialog
): NewTaskDialog.TipListener {

    override fun sure(type: Int, taskStatus: String) {
        activity.newTaskButtonEvent(type,taskStatus,dialog)
    }

    override fun close() {
    }

    override fun adComplet(eventId: String) {
        activity.viewModel.adCompletion(eventId)
    }
}
