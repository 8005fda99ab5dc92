package com.melrano.count.data.model.remote.chat

/**
 * One chat bubble of the list for a role: its price ([priceType] COIN, FREE or MEMBER), whether the user owns it, may
 * use it now and has it on for the role, and its preview images by side ("ai", "user").
 */
data class ChatBubbleItemData(
    val cosmeticCode: String? = null,
    val name: String? = null,
    val priceType: String? = null,
    val priceCoin: Long = 0L,
    val owned: Boolean = false,
    val usable: Boolean = false,
    val equipped: Boolean = false,
    val memberAccessible: Boolean = false,
    val previewImages: Map<String, String>? = null,
) {
    fun aiPreviewImageUrl(): String? = previewImages?.get("ai")

    fun userPreviewImageUrl(): String? = previewImages?.get("user")
}
