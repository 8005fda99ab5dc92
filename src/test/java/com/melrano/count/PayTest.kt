/*
 * Exercises the paid flows end to end under Robolectric against the test backend from AppTestBase:
 * the VIP page, the coin page with its two dialogs, and the coin ledger page. Small helpers turn
 * view trees into text so that list rows can be compared as lists of strings. Another helper
 * catches the pay page once it is started for a result, and another presses through that page
 * until it reports an unfinished payment. Each test logs in first, drives real activities, then
 * checks both the screen and the backend's records of orders, coins and ledger entries.
 */
package com.melrano.count

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.manage.VestGateManager
import com.melrano.count.ui.activity.CurrencyActivity
import com.melrano.count.ui.activity.CurrencyDetailsActivity
import com.melrano.count.ui.activity.VipNewActivity
import com.melrano.count.ui.activity.VipPayActivity
import com.melrano.count.ui.adapter.CurrencyPackageBean
import com.melrano.count.ui.dialog.InsufficientAmountDialog
import com.melrano.count.ui.dialog.PurchaseCurrencyDialog
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** VIP packages and paying; coin packages, the purchase dialog and the coin flow. */
class PayTest : AppTestBase() {

    /**
     * Collects text depth-first. A TextView gives its own text, a ViewGroup joins its children's
     * texts in child order, and any other view gives nothing. A row holding an image, a title and
     * a price label therefore becomes a two-item list such as ["title", "price"].
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }

    /**
     * Gives one list per attached child rather than per adapter item, so only rows the
     * RecyclerView has actually created are counted.
     */
    private fun rows(list: RecyclerView) = list.children.map { texts(it) }.toList()

    /**
     * Polls the shadow activity until it records a start-for-result, and asserts request code 1001
     * on that start. The intent is kept in a var because the waitFor lambda has to return a
     * Boolean.
     */
    private fun startedForResult(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivityForResult?.also { assertEquals(1001, it.requestCode); next = it.intent } != null }
        return next!!
    }

    /** Pays on the pay page with the preset pay method, as the user does; returns the page. */
    private fun pay(intent: Intent) = Robolectric.buildActivity(VipPayActivity::class.java, intent).setup().also {
        // The pay button is pressed only after the payment method list has been published, so the
        // click acts on a loaded page.
        waitFor { it.get().viewModel.paymentMethodListResult.value != null }
        it.get().binding.payButton.performClick()
        // Presses the button of the dialog that the pay click opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button).performClick()
        // The backend never marks the order paid by itself, so the page settles on its unfinished
        // result. Tests that need a paid order set the flag themselves afterwards.
        waitFor { it.get().binding.payResult.text == "支付未完成" }
    }

    @Test
    fun aMemberOrderStaysUnpaidUntilPaidAndThenUserInfoTurnsMember() {
        logIn()
        // The forced-guide extra is set here, and the last assertion checks that this guide flag
        // is cleared once the user becomes VIP.
        val vip = launch(VipNewActivity::class.java, Intent(app, VipNewActivity::class.java).putExtra("vest_from_force_guide", true))
        waitFor { rows(vip.binding.recyclerView).size == 3 && vip.binding.firstCharge.visibility == View.VISIBLE }
        // Row 1 is expected to be the monthly plan at 30.00, and that row is selected before
        // subscribing.
        assertEquals(listOf("月度会员", "¥30.00"), rows(vip.binding.recyclerView)[1])
        vip.binding.recyclerView.getChildAt(1).performClick()
        vip.binding.subscribe.performClick()
        val intent = startedForResult(vip)
        // The price extra holds the bare amount, without the currency sign that the row shows.
        assertEquals("30.00", intent.getStringExtra("price"))

        val pay = pay(intent)
        val page = pay.get()
        val order = backend.users.single().orders.single()
        assertEquals("月度会员", order.title)
        // Right after the unfinished payment there is one order, it is unpaid, the user is not VIP
        // and the pay page stays open.
        assertFalse(order.paid || App.isVIP() || page.isFinishing)

        // Marks the order paid directly in the backend. The pause/resume cycle below is what makes
        // the pay page close with RESULT_OK.
        order.paid = true
        pay.pause().resume()
        waitFor { page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // Robolectric does not send results back by itself, so RESULT_OK is fed to the VIP page
        // using the same intent.
        shadowOf(vip).receiveResult(intent, Activity.RESULT_OK, null)
        waitFor { vip.isFinishing }
        assertTrue(App.isVIP())
        assertEquals(false, VestGateManager.getNeedForceGuide())
    }

    @Test
    fun theCoinPageAndThePurchaseDialogLeadToPayingForThePackageAndAddNoCoins() {
        logIn()
        val coins = launch(CurrencyActivity::class.java)
        // Waits for the seeded balance of 100, four packages and the loaded gift tip before
        // anything is clicked.
        waitFor { coins.binding.balance.text == "100" && rows(coins.binding.recyclerView).size == 4 && coins.binding.giftTip.text.isNotEmpty() }
        assertEquals("首次充值加赠60心动币", coins.binding.giftTip.text)
        // A tap on the price view of a package row, not on the row itself, starts the pay page.
        coins.binding.recyclerView.getChildAt(1).findViewById<View>(R.id.price).performClick()
        val intent = startedForResult(coins)
        assertEquals("30.00" to "300心动币", intent.getStringExtra("price") to intent.getStringExtra("title"))
        pay(intent)
        // An unfinished payment adds no coins, so the balance stays at 100.
        assertEquals(100, backend.users.single().coins)

        var calls = ""
        InsufficientAmountDialog(coins).apply {
            setTipListener(object : InsufficientAmountDialog.TipListener {
                override fun button() { calls += "recharge" }
                override fun close() { calls += "close" }
                override fun showNativeAdView(nativeAdView: FrameLayout?) {}
            })
            show()
            findViewById<View>(R.id.button).performClick()
            assertFalse(isShowing)
        }
        assertEquals("recharge", calls) // going to recharge is no close, which would show an interstitial
        var clicked: CurrencyPackageBean? = null
        val dialog = PurchaseCurrencyDialog(coins)
        dialog.setTipListener(object : PurchaseCurrencyDialog.TipListener {
            override fun close() {}
            override fun selectPackage(dataBean: CurrencyPackageBean?) {}
            override fun clickPackage(dataBean: CurrencyPackageBean?) { clicked = dataBean }
        })
        dialog.show()
        // The dialog loads its own package list, so the test waits for its four rows.
        val list = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows(list).size == 4 }
        assertEquals(listOf("680心动币", "¥68.00"), rows(list)[2])
        list.getChildAt(2).findViewById<View>(R.id.price).performClick()
        // Tapping the price of row 2 hands that package to clickPackage and also makes it the
        // dialog's selected package.
        assertEquals("68.00", clicked?.price)
        assertEquals(clicked, dialog.getSelectedPackage())
        // goVip opens the VIP page and dismisses the dialog.
        dialog.findViewById<View>(R.id.goVip).performClick()
        assertEquals(VipNewActivity::class.java.name, shadowOf(coins).nextStartedActivity.component!!.className)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theCoinFlowPagesTheLedgerNewestFirst() {
        logIn()
        val user = backend.users.single()
        // Adds 24 one-coin credits and then a 30-coin debit, so the debit is the newest entry.
        repeat(24) { backend.credit(user, 1, "签到") }
        backend.debit(user, 30, "聊天消耗")
        val page = launch(CurrencyDetailsActivity::class.java)
        // The first page holds 20 entries, with the newest on top.
        waitFor { page.binding.recyclerView.adapter!!.itemCount == 20 }
        assertEquals("聊天消耗", rows(page.binding.recyclerView)[0][0])
        // The third text in a row is the signed amount.
        assertEquals("-30", rows(page.binding.recyclerView)[0][2])
        val refresh = page.binding.refreshLayout
        refresh.autoLoadMore()
        // The second page raises the count to 26: the 25 entries added here plus one entry the
        // ledger already held. The test also waits for the layout to go idle.
        waitFor { page.binding.recyclerView.adapter!!.itemCount == 26 && refresh.state == RefreshState.None }
        // The second page is shorter than a full page, so the footer reports that there is no more
        // data.
        assertTrue("No More Data" in texts(page.binding.classicsFooter))
        refresh.autoRefresh()
        // A refresh goes back to the first page only, which holds 20 entries.
        waitFor { page.binding.recyclerView.adapter!!.itemCount == 20 }
    }
}
