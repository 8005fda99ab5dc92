package com.melrano.count.data.api

/** 种草官投稿 */
data class SeedSubmissionRequest(
    val evidenceImageUrls: List<String>,
    val shareContent: String,
    val selectedTierCode: String,
)
