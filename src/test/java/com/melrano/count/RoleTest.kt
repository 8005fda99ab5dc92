package com.melrano.count

import android.content.Intent
import android.view.View
import com.melrano.count.ui.activity.role.RoleCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** J32, J36: the role center, the adventure and the lucky wheel. */
class RoleTest : AppTestBase() {

    @Test
    fun theIntimacyTabsAdRaisesTheRolesIntimacyAndShowsIt() {
        logIn()
        app.initADSDK {}
        val role = launch(RoleCenterActivity::class.java, Intent(app, RoleCenterActivity::class.java)
            .putExtra("aiAdConfigId", "1").putExtra("extra_tab_position", 1))
        waitFor { role.binding.intimacy.text == "亲密度 0" }
        role.findViewById<View>(R.id.lookAds).performClick()
        waitFor { role.binding.intimacy.text == "亲密度 5" }
        assertEquals(5, backend.users.single().intimacy[1])
    }
}
