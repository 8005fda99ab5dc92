/*
 * Checks against the stub backend that the photo-together manager runs one task at a time and
 * publishes either a result or an error, and that a seed submission is listed as the user's own
 * and pays out once. The photo tests call release before submitting, since a submit while a task
 * is running returns false.
 */
package com.melrano.count

import com.melrano.count.common.manager.PhotoTogetherTaskManager
import com.melrano.count.data.api.PhotoTogetherGenerateRequest
import com.melrano.count.data.exception.ApiException
import com.melrano.count.data.repository.SeedRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** One photo-together task at a time with its result or error; the seed calls. */
class TaskAndSeedTest : AppTestBase() {

    @Test
    fun aPhotoIsGeneratedOnceAtATime() {
        logIn()
        PhotoTogetherTaskManager.release()
        assertTrue(PhotoTogetherTaskManager.submit(PhotoTogetherGenerateRequest("r1", "t1"), "DUO"))
        // Refused with false while r1 is still running, even though the request id differs.
        assertFalse(PhotoTogetherTaskManager.submit(PhotoTogetherGenerateRequest("r2", "t1"), "DUO"))
        waitFor { PhotoTogetherTaskManager.generateResult.value != null }
        // The result path names t1 and r1, so the refused r2 never ran.
        assertTrue(PhotoTogetherTaskManager.generateResult.value!!.imageUrl!!.endsWith("photo/t1/r1.png"))
        assertFalse(PhotoTogetherTaskManager.isRunning())
        waitFor { backend.behaviorEvents.any { it.body["contentDetail"].asString.startsWith("合成照片结果-success") } }
    }

    @Test
    fun aRejectedPhotoPublishesTheBackendError() {
        logIn()
        PhotoTogetherTaskManager.release()
        // With a null second field and GROUP, the backend is expected to reject with 400, which
        // the manager publishes in generateError instead of a result.
        assertTrue(PhotoTogetherTaskManager.submit(PhotoTogetherGenerateRequest("r1", null), "GROUP"))
        waitFor { PhotoTogetherTaskManager.generateError.value != null }
        assertEquals(400, PhotoTogetherTaskManager.generateError.value!!.code)
        assertFalse(PhotoTogetherTaskManager.isRunning())
    }

    @Test
    fun aSeedSubmissionIsListedAndClaimedOnce() = runBlocking {
        logIn()
        val seeds = SeedRepository()
        val tier = seeds.seedHome()!!.tiers.first()
        val submitted = seeds.seedSubmission(listOf("http://img/1.png"), "shared", tier.code!!)!!
        assertEquals(listOf(submitted.submissionId), seeds.seedSubmissionMine()!!.submissions.map { it.submissionId })
        // The claim pays the rewardCoin of the first tier that seedHome returned.
        assertEquals(tier.rewardCoin, seeds.seedClaim(submitted.submissionId)!!.rewardCoin)
        try {
            seeds.seedClaim(submitted.submissionId)
            fail("claimed twice")
        } catch (e: ApiException) {
            assertEquals(409, e.code)
        }
    }
}
