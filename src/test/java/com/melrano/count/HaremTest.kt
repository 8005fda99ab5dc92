/*
 * Exercises the harem page for a role: joining it from home and leaving it, unlocking its
 * expansion with coins or ads, and playing the wine-guessing game. It also covers unlocking a
 * sleep text on the sleep page and reading it aloud. Helpers wait for the latest dialog to be of a
 * given type, click its views by id, and pop the next started intent so the test can launch it
 * itself. Most tests start from harem(), which logs in, puts role 1 into the backend user's harem
 * and waits for the page's greeting. The tests then check the coins, unlocks and ad events the
 * backend recorded.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.ui.activity.CurrencyActivity
import com.melrano.count.ui.activity.VipPayActivity
import com.melrano.count.ui.activity.role.SleepActivity
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.harem.HaremGameListActivity
import com.melrano.count.ui.adapter.home.HomeAllAdapter
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import com.melrano.count.ui.dialog.InsufficientAmountDialog
import com.melrano.count.ui.dialog.PurchaseCurrencyDialog
import com.melrano.count.ui.dialog.TipDialog2
import com.melrano.count.ui.dialog.TipDialog3
import com.melrano.count.ui.dialog.harem.SleepDialog
import com.melrano.count.ui.fragment.home.AllFragment
import com.melrano.count.viewmodel.SessionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** The harem page, its unlocks and its games; sleep, opened from it. */
class HaremTest : AppTestBase() {

    /**
     * Waits until the most recently created dialog is of type T and showing. Once a newer dialog
     * appears, an older dialog of T no longer counts.
     */
    private inline fun <reified T : Dialog> dialog(): T {
        waitFor { (ShadowDialog.getLatestDialog() as? T)?.isShowing == true }
        return ShadowDialog.getLatestDialog() as T
    }

    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    private fun started(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity pops the intent, so it is kept in next as soon as it appears; a
        // second read would find the queue empty.
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** The harem page of role 1, already in the user's harem. */
    private fun harem(): HaremGameListActivity {
        logIn()
        app.initADSDK {}
        // Role 1 is added straight to the backend user, so the page opens with role 1 already a
        // member and no unlock step.
        backend.users.single().harem += 1
        return launch(HaremGameListActivity::class.java, Intent(app, HaremGameListActivity::class.java).putExtra("aiId", 1))
            .also { waitFor { it.binding.tvGreeting.text.endsWith("你来啦，今天过得好吗？") } }
    }

    /** Waits for the game's cup dialog and drinks [cup]. */
    private fun drink(cup: Int) {
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // Dialog items are 0-based and cups are 1-based, so cup 2 is item 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cup - 1)
    }

    @Test
    fun joiningTheHaremListsTheRoleThereAndTheColdPalaceRemovesIt() {
        logIn()
        app.initADSDK {}
        val main = launch(MainActivity::class.java)
        val list = main.supportFragmentManager.fragments.filterIsInstance<AllFragment>().single().binding.recyclerView
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // The RecyclerView binds no holders until it is measured and laid out. The 1080 by 2000
        // pass binds position 0 so the holder can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        val card = list.findViewHolderForAdapterPosition(0) as HomeAllAdapter.Holder
        val name = card.binding.name.text.toString()
        card.binding.harem.performClick()
        // Joining asks for a global unlock. Paying with coins makes the home page start the harem
        // page, which the test then launches from that intent.
        dialog<GlobalUnlockDialog>().click(R.id.payCoin)
        val page = launch(HaremGameListActivity::class.java, started(main).also {
            assertEquals(HaremGameListActivity::class.java.name, it.component!!.className)
        })
        // The expected greeting is built from the backend's role entry matching the card's name,
        // so it follows whatever roles the backend holds.
        val greeting = backend.roles.first { it["aiName"].asString == name }["greeting"].asString
        waitFor { page.binding.tvGreeting.text == "臣妾${name}恭候多时了。$greeting" }
        // The member list holds one TextView per member, and only the joined role is there.
        assertEquals(listOf(name), List(page.binding.members.childCount) { (page.binding.members.getChildAt(it) as TextView).text.toString() })
        assertEquals(name, page.binding.title.text)

        // Confirming the cold palace closes the page, empties its member list and empties the
        // backend user's harem.
        page.binding.coldPalace.performClick()
        dialog<TipDialog3>().click(R.id.tv_sure)
        waitFor { page.isFinishing }
        assertEquals(0, page.binding.members.childCount)
        assertTrue(backend.users.single().harem.isEmpty())
    }

    @Test
    fun anUnlockShortOfCoinsOffersTheRechargeAndItsAdsCountToOneGroup() {
        val page = harem()
        // After 30 coins are debited, paying for the unlock opens the insufficient dialog, whose
        // button starts CurrencyActivity. The unlock dialog stays open and no unlock is recorded.
        backend.debit(backend.users.single(), 30, "test")
        page.binding.expand.performClick()
        val unlock = dialog<GlobalUnlockDialog>()
        unlock.click(R.id.payCoin)
        dialog<InsufficientAmountDialog>().click(R.id.button)
        assertEquals(CurrencyActivity::class.java.name, started(page).component!!.className)
        assertTrue(unlock.isShowing && backend.unlock.unlocks.isEmpty())

        // Two ads are needed. After the first, the button shows 1/2 and still no unlock is
        // recorded. The second records one AD unlock and the palace count becomes 1/2.
        unlock.click(R.id.lookAds)
        waitFor { unlock.findViewById<TextView>(R.id.lookAds).text.contains("1/2") }
        assertTrue(backend.unlock.unlocks.isEmpty())
        unlock.click(R.id.lookAds)
        waitFor { page.binding.palace.text == "宫殿 1/2" }
        assertEquals("AD", backend.unlock.unlocks.single().method)
        // All events with adType "1" carry the harem unlock trigger and a single groupId, so both
        // ads count toward one unlock.
        val ads = backend.adEvents.map { it.body }.filter { it["adType"].asString == "1" }
        assertEquals(setOf("ai_harem_game_unlock"), ads.map { it["triggerPoint"].asString }.toSet())
        assertEquals(1, ads.map { it["groupId"].asString }.toSet().size)
    }

    @Test
    fun guessingWinePunishesASpikedCupAndAfterTheFreeGameAsksForAnUnlock() {
        val page = harem()
        page.binding.guessWine.performClick()
        // The backend keeps the spiked cup for each round of the game. Reading it lets the test
        // lose round one on purpose and then avoid the spiked cup in rounds two and three: cup 2
        // when cup 1 is spiked, otherwise cup 1. For example, spiked = [2, 1, 2] drinks cups 2, 2
        // and 1.
        waitFor { backend.harem.games.size == 1 }
        val game = backend.harem.games.single()
        // Drinking round one's spiked cup brings the forfeit line.
        drink(game.spiked[0])
        waitFor { page.binding.tvGreeting.text == "罚你给林清雪唱一首情歌。" }
        (2..3).forEach { round -> drink(if (game.spiked[round - 1] == 1) 2 else 1) }
        // Winning both later rounds ends the game with intimacy 5 for role 1, and the backend
        // drops the finished game.
        waitFor { page.binding.tvGreeting.text == "林清雪认输了，亲密度+5。" }
        assertEquals(5, backend.users.single().intimacy[1])
        assertTrue(backend.harem.games.isEmpty())

        // The first game was free; a second tap asks for an unlock titled with the game's name.
        page.binding.guessWine.performClick()
        assertEquals("猜酒", dialog<GlobalUnlockDialog>().findViewById<TextView>(R.id.title).text)
    }

    /** Opens the sleep page from [page] and taps its one role. */
    private fun sleep(page: HaremGameListActivity): SleepActivity {
        // The sleep page is launched from the intent the harem page started. It lists one role,
        // and the row is laid out before the click, as in the home list.
        page.binding.sleep.performClick()
        val sleep = launch(SleepActivity::class.java, started(page))
        val list = sleep.binding.recyclerView
        waitFor { list.adapter?.itemCount == 1 }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        list.getChildAt(0).performClick()
        return sleep
    }

    @Test
    fun aMemberUnlocksASleepTextWithoutAds() {
        val page = harem()
        // The local user is made a member before sleep opens. The tip's look button then opens the
        // text directly, and no adType "1" event is recorded.
        app.setUserInfo(UserInfoData(member = true))
        sleep(page)
        dialog<TipDialog2>().click(R.id.look)
        dialog<SleepDialog>()
        assertTrue(backend.adEvents.none { it.body["adType"].asString == "1" })
    }

    @Test
    fun aSleepTextUnlocksByAdsAndPlaysAndWithTooFewCoinsTheCoinPathOpens() {
        val page = harem()
        // HAREM_SLEEP is loaded with adCount 2, which is why two look clicks follow.
        SessionViewModel().unlockConfigGetAll()
        waitFor { AppDataManager.getUnlockConfigByCode("HAREM_SLEEP")?.adCount == 2 }
        val sleep = sleep(page)
        val tip = dialog<TipDialog2>()
        tip.click(R.id.look)
        waitFor { tip.findViewById<TextView>(R.id.look).text.contains("1/2") }
        tip.click(R.id.look)
        val text = dialog<SleepDialog>()
        assertEquals("林清雪轻轻拍着你的背：闭上眼睛，我给你数星星……", text.binding.content.text)
        val ads = backend.adEvents.map { it.body }.filter { it["adType"].asString == "1" }
        assertEquals(setOf("ai_sleep_unlock"), ads.map { it["triggerPoint"].asString }.toSet())
        assertEquals(1, ads.map { it["groupId"].asString }.toSet().size)

        // Reading again while it plays stops it.
        val played = ArrayList<Any>()
        // Every MediaPlayer source is recorded and reported as 60 seconds long, so playback is
        // still running when read is tapped again.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val user = backend.users.single()
        // Counts the ledger entries with the reading reason, one per paid reading.
        val reads = { user.ledger.count { it.reason == "朗读哄睡" } }
        text.click(R.id.read)
        // The wait also requires the loading dialog to be closed, so the next tap lands on the
        // playing state.
        waitFor { played.size == 1 && !sleep.loadingDialog.isShowing }
        assertEquals(1, reads())
        text.click(R.id.read)
        // The second tap stops playback. The 500 ms wait for a second charge is expected to time
        // out, runCatching swallows that failure, and the count stays at 1.
        runCatching { waitFor(500) { reads() > 1 } }
        assertEquals(1, reads())

        // With the balance emptied, the third read opens the insufficient dialog, and its button
        // opens the coin packages. The package at index 2 starts VipPayActivity for V5_COIN. No
        // new source is played, so played still has one entry.
        backend.debit(user, user.coins, "test")
        text.click(R.id.read)
        dialog<InsufficientAmountDialog>().click(R.id.button)
        val coins = dialog<PurchaseCurrencyDialog>().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { coins.childCount == 4 }
        coins.getChildAt(2).findViewById<View>(R.id.price).performClick()
        val pay = started(sleep)
        assertEquals(VipPayActivity::class.java.name, pay.component!!.className)
        assertEquals("V5_COIN" to "680心动币", pay.getStringExtra("purchaseSource") to pay.getStringExtra("title"))
        assertEquals(1, played.size)
    }
}
