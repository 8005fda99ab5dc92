package com.melrano.count.data.model.remote.user

/**
 * How a nickname or avatar edit may go: free the first time, else unlocked by [businessCode] for
 * [resourceId]; [unlock] tells an unlock not yet used. A retry keeps the server's request id.
 */
data class ProfileEditOptionsData(
    val firstEditFree: Boolean = false,
    val retryRequired: Boolean = false,
    val retryRequestId: String? = null,
    val retryOperationId: String? = null,
    val businessCode: String? = null,
    val resourceId: String? = null,
    val unlock: ProfileEditUnlockData? = null,
)

data class ProfileEditUnlockData(val unlocked: Boolean? = null, val operationId: String? = null)

/** A submitted edit: [status] SUCCEEDED when applied, else it waits for review. */
data class ProfileEditSubmitData(val status: String? = null, val firstFree: Boolean = false) {
    val isSucceeded: Boolean get() = status == "SUCCEEDED"
}

/** Whether the user has bound an inviter's code. */
data class InviteRelationData(val bound: Boolean = false)
