/*
 * Covers three areas: the intimacy ranking page opened from the home flicker dialog, the ranking
 * tab with its paging and feedback prompt, and the hall-of-fame view model. Tests read the
 * backend's intimacy map, feedback, unlock details and behavior events to check that what the UI
 * showed was actually sent.
 */
package com.melrano.count

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.RankingActivity
import com.melrano.count.ui.adapter.RankingAdapter
import com.melrano.count.ui.adapter.rank.SelectAIAdapter
import com.melrano.count.ui.dialog.FeedbackDialog
import com.melrano.count.ui.dialog.chat.AginUnlockDialog
import com.melrano.count.ui.dialog.home.HomeFlickerDialog
import com.melrano.count.ui.dialog.rank.RankSelectAIDialog
import com.melrano.count.ui.fragment.RankingFragment
import com.melrano.count.viewmodel.HallOfFameViewModel
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The intimacy ranking as the home entry opens it, and the hall of fame's calls. */
class RankingTest : AppTestBase() {

    @Test
    fun myRankRisesAfterAnIntimacyBoostAndAnotherRoleShowsUnranked() {
        logIn()
        // The ad SDK is started so that the intimacy boost's ad can run.
        app.initADSDK {}
        val main = launch(MainActivity::class.java)
        // MainActivity.aiId is a static value, and the flicker button is pressed only once it is
        // set.
        waitFor { MainActivity.aiId != null }
        main.binding.flicker.performClick()
        (ShadowDialog.getLatestDialog() as HomeFlickerDialog).findViewById<View>(R.id.rank).performClick()
        // The started intent is captured and the ranking activity is built by hand, because
        // Robolectric only records starts.
        val intent: Intent = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(RankingActivity::class.java, intent).setup()
        val ranking = controller.get()
        // A fresh user with no intimacy shows as unranked.
        waitFor { ranking.binding.tvRankingNumber.text == "未上榜" && ranking.binding.aiName.text.isNotEmpty() }

        ranking.binding.intimacyUp.performClick()
        waitFor { ShadowDialog.getLatestDialog() is AginUnlockDialog }
        // Once the unlock dialog appears, the ranking activity is paused and resumed. After that
        // the test expects the rank icon and an intimacy of 5.
        controller.pause().resume()
        waitFor { ranking.binding.ivRankingIcon.visibility == View.VISIBLE && ranking.binding.intimacyValue.text.toString() == "5" }
        // The backend keys intimacy by the role id that the intent carries as a string, so the id
        // is parsed to Int here.
        assertEquals(5, backend.users.single().intimacy[intent.getStringExtra("aiAdConfigId")!!.toInt()])

        ranking.binding.selectAi.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? RankSelectAIDialog)?.isShowing == true }
        val select = ShadowDialog.getLatestDialog() as RankSelectAIDialog
        // Picks the first role in the picker whose id differs from the ranked role's id.
        val other = select.aIListDatas.indexOfFirst { it.id.toString() != intent.getStringExtra("aiAdConfigId") }
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        // Dialog lists are not laid out in tests, so the list is measured at an exact 1080x4000
        // and laid out so that its view holders exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        (list.findViewHolderForAdapterPosition(other) as SelectAIAdapter.Holder).binding.sure.performClick()
        waitFor { ranking.binding.tvRankingNumber.visibility == View.VISIBLE }
        // The other role has no intimacy, so it shows as unranked and its rank icon is hidden.
        assertEquals("未上榜" to View.GONE, ranking.binding.tvRankingNumber.text to ranking.binding.ivRankingIcon.visibility)
    }

    @Test
    fun theRankingListsTheMostLovedRoleFirstAndAsksForFeedbackOnItsFifthPage() {
        logIn()
        // Giving role 4 an intimacy of 30 puts it at the top of the list.
        backend.users.single().intimacy[4] = 30
        val main = launch(MainActivity::class.java)
        main.binding.tabRanking.performClick()
        val ranking = main.supportFragmentManager.fragments.filterIsInstance<RankingFragment>().single()
        val adapter = ranking.binding.recyclerView.adapter as RankingAdapter
        waitFor { adapter.itemCount > 0 }
        assertEquals(4, adapter.dataBean.first()!!.id)
        val firstPage = adapter.itemCount
        // Records every inserted range, to prove that later pages are appended rather than
        // replacing the list.
        val inserted = ArrayList<Pair<Int, Int>>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        repeat(4) {
            ranking.binding.refreshLayout.autoLoadMore()
            // Each pull waits for LoadFinish and then for None, so every autoLoadMore starts from
            // an idle layout.
            waitFor { ranking.binding.refreshLayout.state == RefreshState.LoadFinish }
            waitFor { ranking.binding.refreshLayout.state == RefreshState.None }
        }
        // The first insert starts right after the first page, and the inserted counts add up to
        // every row added since then.
        assertEquals(firstPage, inserted.first().first)
        assertEquals(adapter.itemCount - firstPage, inserted.sumOf { it.second })
        // After the fifth page (the first page plus four loads), the latest dialog is the feedback
        // prompt.
        val dialog = ShadowDialog.getLatestDialog() as FeedbackDialog
        dialog.binding.people.setText("多一些古风角色")
        dialog.binding.scene.setText("宫廷")
        dialog.binding.hallOfFame.setText("李白")
        dialog.binding.sure.performClick()
        waitFor { backend.feedback.isNotEmpty() }
        // The first field is sent as aiTask.
        assertEquals("多一些古风角色", backend.feedback.first().body["aiTask"].asString)
    }

    @Test
    fun theHallOfFameCallsReachTheBackendAndPublishItsAnswers() {
        logIn()
        // The view model is used directly, with no activity.
        val model = HallOfFameViewModel()
        model.celebrityHall(1, 10, 2, "晚")
        waitFor { model.celebrityHallResult.value != null }
        // The search arguments are expected to match exactly one record.
        assertEquals(listOf("苏晚晴"), model.celebrityHallResult.value!!.records.map { it.aiName })
        model.contentAiAdUnlockDetailAdd("2", "ad", "g1", "hall")
        model.submitUserFeedback("task", "scene", "star")
        model.behaviorAdd("t", "m", "b", "x", "y", "c", "d", "r", "e")
        // Waits for all three calls, since they are sent together and may finish in any order.
        waitFor { model.contentAiAdUnlockDetailAddResult.value == true && model.submitUserFeedbackResult.value == true && model.behaviorAddResult.value != null }
        assertEquals("g1", backend.unlock.unlockDetails.single().body["groupId"].asString)
        assertEquals("star", backend.feedback.single().body["chatCelebrity"].asString)
        assertTrue(backend.behaviorEvents.any { it.body["triggerPoint"].asString == "t" })
    }
}
