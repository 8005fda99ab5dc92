package com.melrano.count.data.model.remote.unlock

/** Proof of one unlock: the operation id the paid call sends on, and the resource it covers. */
data class UnlockGrant(val operationId: String = "", val resourceId: String? = null)
