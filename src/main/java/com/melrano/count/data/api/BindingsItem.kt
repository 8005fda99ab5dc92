package com.melrano.count.data.api

/** One role binding of a story role selection: the story's [part] played by role [roleId]. */
data class BindingsItem(val part: String, val roleId: String)
