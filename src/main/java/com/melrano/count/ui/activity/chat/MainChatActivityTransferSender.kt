package com.melrano.count.ui.activity.chat

import com.melrano.count.data.model.remote.unlock.UnlockGrant

import java.util.UUID

import kotlinx.coroutines.delay

/**
 * Waits briefly, then sends a transfer message for the role.
 *
 * A random operation id is used when the grant carries none.
 */
internal suspend fun MainChatActivity.sendTransferCompletion(
    roleId: Int,
    amount: Double,
    remark: String,
    unlock: UnlockGrant,
) {
    // Suspends for 500 ms; cancelling the calling coroutine during the wait means no message is
    // sent.
    delay(500)
    viewModel.singleChatCompletions(
        roleId = roleId,
        text = "",
        messageType = 2,
        transferAmount = amount,
        transferRemark = remark,
        v5OperationId = unlock.operationId.ifBlank { UUID.randomUUID().toString() },
        v5ResourceId = unlock.resourceId,
    )
}
