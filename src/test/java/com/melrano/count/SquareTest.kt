/*
 * Tests the square tab of MainActivity, its tag filter, scene tab, paging and search, along with
 * scene and role creation behind ad unlocks and the scene list view model. The square helper logs
 * in at most once per test and launches a fresh MainActivity on each call. Lists are measured and
 * laid out by hand so that rows can be found by adapter position. A finished ad is counted through
 * the backend's ad_close events.
 */
package com.melrano.count

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.config.AppDataManager
import com.melrano.count.data.model.remote.square.MultiSceneData
import com.melrano.count.data.model.remote.system.UnlockConfigData
import com.melrano.count.ui.activity.MainActivity
import com.melrano.count.ui.activity.chat.GroupChatActivity
import com.melrano.count.ui.activity.chat.TwoChatActivity
import com.melrano.count.ui.activity.square.CreateRoleActivity
import com.melrano.count.ui.activity.square.CreateSceneActivity
import com.melrano.count.ui.adapter.square.SquareSceneAdapter
import com.melrano.count.ui.dialog.GlobalUnlockDialog
import com.melrano.count.ui.dialog.scene.AddAIPeopleDialog
import com.melrano.count.ui.dialog.square.SelectRoleDialog
import com.melrano.count.ui.fragment.search.SearchFragment
import com.melrano.count.ui.fragment.square.SquareFragment
import com.melrano.count.viewmodel.SceneListViewModel
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The square and its search, role and scene creation, the scene list. */
class SquareTest : AppTestBase() {

    /**
     * JUnit creates a new instance for each test, so this flag only stops a second square() call
     * within the same test from logging in again.
     */
    private var loggedIn = false

    /** MainActivity switched to its square tab. */
    private fun square(): SquareFragment {
        if (!loggedIn) {
            logIn()
            app.initADSDK {}
            loggedIn = true
        }
        // Every call launches a new MainActivity, so a second call sees freshly loaded data.
        val main = launch(MainActivity::class.java)
        main.binding.tabSquare.performClick()
        return main.supportFragmentManager.fragments.filterIsInstance<SquareFragment>().single()
    }

    /** The list laid out once it holds more than [min] rows. */
    private fun laidOut(list: RecyclerView, min: Int = 0): RecyclerView {
        // Measures at an exact 1080x4000 and lays out, so that rows within that height get view
        // holders.
        waitFor { (list.adapter?.itemCount ?: 0) > min }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list
    }

    /**
     * Throws if the position has no view holder, for example when the row falls outside the
     * laid-out height.
     */
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Reads the name view of every adapter row, so every row must be laid out.
     */
    private fun names(list: RecyclerView) = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(R.id.name).text.toString() }

    /**
     * Captures the dialog inside the poll itself, using the default timeout.
     */
    private inline fun <reified T : Dialog> shown(): T {
        var dialog: T? = null
        waitFor { (ShadowDialog.getLatestDialog() as? T)?.takeIf { it.isShowing }?.also { dialog = it } != null }
        return dialog!!
    }

    private fun started(activity: Activity): Intent {
        var next: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    /** Pulls the grid up for its next page, once the footer is laid out and the layout idle. */
    private fun loadMore(square: SquareFragment) = square.binding.refreshLayout.run {
        waitFor { state == RefreshState.None && refreshFooter!!.view.height > 0 }
        autoLoadMore()
    }

    /**
     * Each closed ad is recorded as an ad_close behavior event, so this count shows how many ads
     * have finished.
     */
    private fun adsClosed() = backend.adEvents.count { it.body["behaviorType"].asString == "ad_close" }

    @Test
    fun aTagFiltersTheRoleList() {
        val square = square()
        val grid = laidOut(square.binding.recyclerView, 5)
        // With the initial data the grid holds six roles.
        assertEquals(6, grid.adapter!!.itemCount)
        val tags = laidOut(square.binding.rightLabelRecyclerView, 1)
        // Finds the tag row by its exact text, and there must be exactly one such row.
        val boss = (0 until tags.adapter!!.itemCount).single { (tags.row(it) as TextView).text == "霸道总裁" }
        tags.row(boss).performClick()
        waitFor { grid.adapter!!.itemCount == 1 }
        assertEquals(listOf("顾承泽"), names(laidOut(grid)))
        // The tag click is also reported to the backend as a behavior event.
        waitFor { backend.behaviorEvents.any { it.body["contentDetail"].asString == "点击标签-102" } }
    }

    @Test
    fun aSceneWithTwoChosenRolesOpensTwoChatWithIt() {
        val square = square()
        // Tab row 1 switches the grid to scenes, which swaps its adapter to SquareSceneAdapter
        // with three items.
        laidOut(square.binding.classTab, 2).row(1).performClick()
        val grid = square.binding.recyclerView
        waitFor { grid.adapter is SquareSceneAdapter && grid.adapter!!.itemCount == 3 }
        laidOut(grid).row(0).performClick()
        val picker = shown<SelectRoleDialog>()
        picker.findViewById<View>(R.id.sure).performClick()
        // Confirming before any slot is filled gives a toast and keeps the picker open.
        assertEquals("请选择角色", ShadowToast.getTextOfLatestToast())
        for (slot in 0..1) {
            picker.findViewById<View>(if (slot == 0) R.id.slot1 else R.id.slot2).performClick()
            val people = shown<AddAIPeopleDialog>()
            val roles = laidOut(people.findViewById<RecyclerView>(R.id.recyclerView)!!)
            // The first slot's role can't fill the second one.
            assertEquals(slot == 0, roles.row(0).findViewById<View>(R.id.action).isEnabled)
            roles.row(slot).findViewById<View>(R.id.action).performClick()
            waitFor { adsClosed() == slot + 1 && !people.isShowing }
        }
        picker.findViewById<View>(R.id.sure).performClick()
        shown<GlobalUnlockDialog>().findViewById<View>(R.id.lookAds).performClick()
        val next = started(square.requireActivity())
        assertEquals(TwoChatActivity::class.java.name, next.component!!.className)
        val scene = next.getSerializableExtra("SceneData") as MultiSceneData
        // The scene opens with its id and the two chosen roles, in slot order.
        assertEquals(1 to listOf(1, 2), scene.id to scene.chats!!.map { it.aiId })
        // Entering the scene records one unlock of this code, with resource id "1".
        assertEquals("1", backend.unlock.unlocks.single { it.code == "AI_V5_MULTI_SCENE_ENTER" }.resourceId)
    }

    @Test
    fun laterPagesAppendAndAnotherTabStartsAtItsFirstPage() {
        val square = square()
        val grid = laidOut(square.binding.recyclerView, 5)
        // Only a second page comes back empty: 6 roles and 3 scenes fill less than one page.
        val roles = ArrayList<Int>()
        // Records each published page size, where 0 marks an empty page.
        square.viewModel.plazaPopularityResult.observeForever { roles += it.size }
        loadMore(square)
        waitFor { 0 in roles }
        // The empty page leaves the role count at 6.
        assertEquals(6, grid.adapter!!.itemCount)
        laidOut(square.binding.classTab, 2).row(1).performClick()
        waitFor { grid.adapter is SquareSceneAdapter && grid.adapter!!.itemCount == 3 }
        val scenes = ArrayList<Int>()
        square.viewModel.multiSceneListResult.observeForever { scenes += it.records.size }
        loadMore(square)
        // The scene tab pages separately from the role tab, and its empty page also leaves the
        // count unchanged.
        waitFor { 0 in scenes }
        assertEquals(3, grid.adapter!!.itemCount)
    }

    @Test
    fun aSearchFindsARoleByPartOfItsName() {
        // The search view is a child fragment of the square fragment.
        val search = square().childFragmentManager.fragments.filterIsInstance<SearchFragment>().single()
        search.binding.keyword.setText("清")
        // The partial keyword gives exactly one suggestion, and that suggestion is pressed.
        waitFor { search.binding.suggest.childCount == 1 }
        search.binding.search.performClick()
        assertEquals(listOf("林清雪"), names(laidOut(search.binding.roleList)))
        assertEquals(0, search.binding.sceneList.adapter!!.itemCount)
    }

    @Test
    fun aSceneNeedsTwoRolesAndOpensItsCreatedRoom() {
        logIn()
        app.initADSDK {}
        val create = launch(CreateSceneActivity::class.java)
        create.binding.sceneDesc.setText("深夜的天台")
        val roles = laidOut(create.binding.roleRecyclerView, 1)
        roles.row(0).performClick()
        create.binding.button.performClick()
        // One chosen role is refused with a toast.
        assertEquals("请选择角色", ShadowToast.getTextOfLatestToast())
        roles.row(1).performClick()
        create.binding.button.performClick()
        shown<GlobalUnlockDialog>().findViewById<View>(R.id.lookAds).performClick()
        val next = started(create)
        assertEquals(GroupChatActivity::class.java.name, next.component!!.className)
        // The backend stores the created scene with both role ids. Its room id is handed to the
        // group room as a string extra.
        val scene = backend.square.customScenes.single()
        assertEquals(listOf(1, 2), scene.roleIds)
        assertEquals(scene.roomId.toString(), next.getStringExtra("roomId"))
        assertEquals(1, backend.unlock.unlocks.size)
        // Creating the scene uses exactly one unlock, and the create page closes.
        assertTrue(create.isFinishing)
    }

    @Test
    fun aRoleCreatedAfterTheAdsAppearsInTheSquare() {
        // Role creation is configured to need two ads.
        AppDataManager.setUnlockConfigs(listOf(UnlockConfigData("CUSTOM_ROLE_CREATE", 2)))
        val square = square()
        square.binding.tabCreate.performClick()
        waitFor { square.binding.createRoleTip.visibility == View.VISIBLE }
        square.binding.topCreate.performClick()
        waitFor { adsClosed() == 1 }
        // After one ad the tip shows a progress of 1 of 2.
        assertTrue(square.binding.createRoleTip.text.startsWith("1/2"))
        // The second press completes the requirement and opens role creation.
        square.binding.topCreate.performClick()
        val next = started(square.requireActivity())
        assertEquals(CreateRoleActivity::class.java.name, next.component!!.className)

        val create = launch(CreateRoleActivity::class.java, next)
        create.binding.name.setText("白夜")
        create.binding.button.performClick()
        // The name alone is refused: a persona is also required.
        assertEquals("请输入角色人设", ShadowToast.getTextOfLatestToast())
        create.binding.persona.setText("冷面侦探，说话简短")
        create.binding.button.performClick()
        waitFor { create.isFinishing }
        assertEquals("角色「白夜」创建成功", ShadowToast.getTextOfLatestToast())

        val again = square()
        // The grid now holds more than six roles, and the new one is among them.
        assertTrue("白夜" in names(laidOut(again.binding.recyclerView, 6)))
        // The unlock was used up: the next role needs the ads again.
        again.binding.tabCreate.performClick()
        waitFor { again.binding.createRoleTip.visibility == View.VISIBLE }
    }

    @Test
    fun roleCreationWithoutTheUnlockIsRefused() {
        logIn()
        val create = launch(CreateRoleActivity::class.java)
        // Without the unlock, the creation page closes itself right away and shows a toast.
        waitFor { create.isFinishing }
        assertEquals("请先完成视频任务解锁创建", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSceneListViewModelPublishesTheBackendsAnswers() {
        logIn()
        val model = SceneListViewModel()
        model.aiSceneList(1, 10, "multi_2", 0)
        model.intimacyList("清", 2)
        model.submitUserFeedback("陪我聊天", "咖啡馆", "林清雪")
        // Waits for all three calls, which are sent together.
        waitFor { model.aiSceneListResult.value != null && model.intimacyListResult.value != null && model.submitUserFeedbackResult.value == true }
        // The multi_2 query returns scenes 1 and 3.
        assertEquals(listOf(1, 3), model.aiSceneListResult.value!!.records.map { it.id })
        assertEquals(listOf("林清雪"), model.intimacyListResult.value!!.map { it.aiName })
        assertEquals("咖啡馆", backend.feedback.single().body["interactiveScene"].asString)
    }
}
