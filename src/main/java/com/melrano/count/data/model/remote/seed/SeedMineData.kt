package com.melrano.count.data.model.remote.seed

/** The user's own seed submissions. */
data class SeedMineData(val submissions: List<SeedSubmissionResultData> = emptyList())
