package com.melrano.count.ui.activity.role

import androidx.appcompat.app.AppCompatActivity

/**
 * A role's details (extras aiAdConfigId, extra_tab_position); the roles issue completes it.
 */
class RoleCenterActivity : AppCompatActivity() {

    companion object {
        /** The id of a custom role deleted here, which the role lists drop once. */
        var deletedRoleId: String? = null

        fun consumeDeletedRoleId(): String? = deletedRoleId.also { deletedRoleId = null }
    }
}
