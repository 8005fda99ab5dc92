/*
 * Checks that the vest managers load their state from the stub backend, cache it, keep it when the
 * backend is down, and clear it. It also checks the rule for when the chat-mode guide is due. A
 * failing request is produced by shutting the backend down partway through a test. The gate is
 * cleared before logging in, so the first fetch starts with nothing cached.
 */
package com.melrano.count

import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.model.remote.vest.VestChatModeData
import com.melrano.count.manage.VestChatModeManager
import com.melrano.count.manage.VestFirstChargeManager
import com.melrano.count.manage.VestGateManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The vest managers load their state from the backend, cache it and clear it. */
class VestTest : AppTestBase() {

    @Test
    fun theGateFollowsTheBackendAndKeepsItsLastValueOnFailure() = runBlocking {
        VestGateManager.clear()
        val token = logIn()
        // A freshly logged-in user is not a force-guide user until the backend flag is set for its
        // token.
        assertEquals(false, VestGateManager.fetch())
        backend.setNeedForceGuide(token, true)
        assertEquals(true, VestGateManager.fetch())
        assertTrue(VestGateManager.isForceGuideUser())
        backend.shutdown()
        // With the backend down, fetch answers with the last fetched value, true, instead of
        // failing.
        assertEquals(true, VestGateManager.fetch())
        // Works after the backend is shut down, and turns isForceGuideUser false.
        VestGateManager.markForceGuideDone()
        assertFalse(VestGateManager.isForceGuideUser())
    }

    @Test
    fun chatModeAndFirstChargeAreLoadedAndCached() = runBlocking {
        logIn()
        val mode = VestChatModeManager.load()!!
        // load keeps the very object it returned as the cached value.
        assertSame(mode, VestChatModeManager.cached())
        assertFalse(mode.guideShownToday)
        assertTrue(VestChatModeManager.markGuideShown()!!.guideShownToday)
        assertTrue(VestFirstChargeManager.display()!!.showEntry)
        VestFirstChargeManager.clear()
        assertNull(VestFirstChargeManager.lastDisplay())

        VestChatModeManager.saveSelectedMode(null, 2)
        assertEquals(2, VestChatModeManager.selectedMode(app))
        backend.shutdown()
        // A failed load returns null but keeps the cache, which still has the guide marked as
        // shown today.
        assertNull(VestChatModeManager.load())
        assertTrue(VestChatModeManager.cached()!!.guideShownToday)
    }

    @Test
    fun theChatModeGuideShowsOnceTodaysChatsReachTheThreshold() {
        // The guide is due once todayChatCount reaches chatCountThreshold: 5 of 5 is due, 4 of 5
        // is not.
        val due = VestChatModeData(chatCountThreshold = 5, todayChatCount = 5)
        assertTrue(VestChatModeManager.shouldShowGuide(due))
        assertFalse(VestChatModeManager.shouldShowGuide(due.copy(todayChatCount = 4)))
        assertFalse(VestChatModeManager.shouldShowGuide(due.copy(guideShownToday = true)))
        // A threshold of 0 never makes the guide due, even though 0 chats reach it.
        assertFalse(VestChatModeManager.shouldShowGuide(due.copy(chatCountThreshold = 0, todayChatCount = 0)))
        // A member never gets the guide, even with data that is otherwise due.
        app.setUserInfo(UserInfoData(member = true))
        assertFalse(VestChatModeManager.shouldShowGuide(due))
    }
}
