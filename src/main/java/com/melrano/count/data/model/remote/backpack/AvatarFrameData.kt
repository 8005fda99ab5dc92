package com.melrano.count.data.model.remote.backpack

/**
 * An avatar frame: [using] when worn, [usable] when owned. [type] 0 bought for [price] coins,
 * 1 for members, 2 free, 3 limited ([tag]), 4 members only.
 */
data class AvatarFrameData(
    val id: Long = 0,
    val name: String? = null,
    val imageUrl: String? = null,
    val using: Boolean = false,
    val usable: Boolean = false,
    val type: Int = 0,
    val price: Int = 0,
    val tag: String? = null,
)

/** An equip or unequip; [equipped] tells which. */
data class AvatarFrameEquipData(val equipped: Boolean = false)

/** A purchase; [replayed] when the frame was owned already. */
data class AvatarFramePurchaseData(val replayed: Boolean = false)
