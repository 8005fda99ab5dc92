package com.melrano.count.data.api

/** 选择剧情角色请求 */
data class StorySelectRolesRequest(
    val storyId: String,
    val selectedRoleIds: List<String>,
    val bindings: List<BindingsItem>,
    val groupId: String
)
