package com.melrano.count.data.model.remote.chat

/** 恋爱记录卡片：[images] 相册图片，[indexes] 各项指数 */
data class LoveRecordGenerateData(
    val title: String? = null,
    val summary: String? = null,
    val images: List<String>? = null,
    val indexes: List<LoveRecordIndexData>? = null,
)

/** 恋爱指数的一项，[percent] 0..100 */
data class LoveRecordIndexData(val label: String? = null, val percent: Int = 0)
