package com.melrano.count.data.model.remote.seed

/** One seed submission; [status] is "CLAIMABLE" or "CLAIMED". */
data class SeedSubmissionResultData(
    val submissionId: Long = 0,
    val selectedTierCode: String? = null,
    val status: String? = null,
)
