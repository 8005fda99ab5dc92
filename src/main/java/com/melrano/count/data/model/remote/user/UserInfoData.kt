package com.melrano.count.data.model.remote.user

/**
 * The signed-in user. [member] or a future [expireTime] ("yyyy-MM-dd HH:mm:ss") makes a VIP;
 * [riskStatus] "1" marks a risk-controlled user.
 */
data class UserInfoData(
    val id: String? = null,
    val uid: String? = null,
    val nickname: String? = null,
    val avatarUrl: String? = null,
    val avatarFrameUrl: String? = null,
    val hasExclusiveAvatarFrame: Boolean? = null,
    val hasPermanentDiamondMember: Boolean? = null,
    val identityBadges: List<V5MyIdentityBadgeData>? = null,
    val tierCode: String? = null,
    val member: Boolean? = null,
    val expireTime: String? = null,
    val createTime: String? = null,
    val riskStatus: String? = null,
)
