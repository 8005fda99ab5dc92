/*
 * Shows a full-screen picker where the user chooses AI roles and friends for an adventure team,
 * using two tabs that share one RecyclerView by swapping its adapter. On creation it binds the
 * views, gives each adapter its preselected ids and maximum, and then loads roles and friends in
 * two coroutines at once; each coroutine refreshes the list only if its tab is showing. Confirm
 * checks the counts for each group and passes the choices to tipListener. Dismissing cancels any
 * pending loads and calls close() unless a confirm went through. When the friend tab has no
 * friends, the confirm button opens InviteActivity instead.
 */
package com.melrano.count.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrano.count.R
import com.melrano.count.common.utils.IntimacyConfigUtil
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.activity.InviteUserData
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.repository.MessageRepository
import com.melrano.count.data.repository.SignRepository
import com.melrano.count.ui.activity.InviteActivity
import com.melrano.count.ui.adapter.role.AdventureSelectAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdventrueAddRoleDialog(
    context: Context,
    private val selectedRoleIds: List<String> = emptyList(),
    private val selectedFriendIds: List<String> = emptyList(),
    private val aiRequired: Boolean = false,
    private val aiLimit: Int = 0,
    private val friendRequired: Boolean = false,
    private val friendLimit: Int = 0
) : Dialog(context, R.style.FullScreenDialog) {

    /**
     * The role rows add an extra line of intimacy text built by buildIntimacyText, while the
     * friend rows use a different layout and show no extra text.
     */
    private val roleAdapter by lazy {
        AdventureSelectAdapter<AIDetailsData>(
            context = context,
            layoutRes = R.layout.item_friend_add_role,
            getId = { it.id.toString() },
            getAvatar = { it.avatar },
            getName = { it.aiName },
            getExtra = { buildIntimacyText(it.intimacyValue) }
        ) }

    private val friendAdapter by lazy { AdventureSelectAdapter<InviteUserData>(
        context = context,
        layoutRes = R.layout.item_add_role,
        getId = { it.userId.toString() },
        getAvatar = { it.avatar },
        getName = { it.nickname }
    ) }

    private lateinit var recyclerView: RecyclerView
    private lateinit var roleIv: ImageView
    private lateinit var friendIv: ImageView
    private lateinit var emptyLl: View
    private lateinit var emptyTip: TextView
    private lateinit var roleEmptyTip: TextView
    private lateinit var btnConfirm: TextView

    /**
     * Holds 0 for the role tab and 1 for the friend tab, and starts at 0, so the first updateList
     * shows the roles.
     */
    private var currentTab = 0

    interface TipListener {
        fun onConfirm(roles: List<AIDetailsData>, friends: List<InviteUserData>)
        fun close()
    }

    var tipListener: TipListener? = null

    /**
     * This is set only after a confirm passes validation, and dismiss reads it to decide whether
     * to call close().
     */
    private var hasConfirmed = false
    /**
     * With SupervisorJob, a failure in one load does not cancel the other. With Dispatchers.Main,
     * adapter and view updates run on the UI thread.
     */
    private val dialogScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_adventrue_add_role)
        init()
    }

    private fun init() {
        recyclerView = findViewById(R.id.recyclerView)
        roleIv = findViewById(R.id.role_iv)
        friendIv = findViewById(R.id.friend_iv)
        emptyLl = findViewById(R.id.empty_ll)
        emptyTip = findViewById(R.id.emptyTip)
        roleEmptyTip = findViewById(R.id.roleEmptyTip)
        btnConfirm = findViewById(R.id.btnConfirm)

        recyclerView.layoutManager = LinearLayoutManager(context)
        roleAdapter.setSelectedIds(selectedRoleIds)
        friendAdapter.setSelectedIds(selectedFriendIds)
        roleAdapter.setMaxSelect(aiLimit)
        friendAdapter.setMaxSelect(friendLimit)
        roleAdapter.setOnSelectLimitListener { limit ->
            ToastUtil.showMessage(limitTip(limit, aiRequired, "AI角色"))
        }
        friendAdapter.setOnSelectLimitListener { limit ->
            ToastUtil.showMessage(limitTip(limit, friendRequired, "好友"))
        }

        roleIv.setOnClickListener {
            switchTab(0)
        }

        friendIv.setOnClickListener {
            switchTab(1)
        }

        findViewById<View>(R.id.close).setOnClickListener {
            dismiss()
        }

        // dismiss runs before the invite screen opens, so the loads are cancelled and close()
        // fires, because hasConfirmed is still false.
        emptyTip.setOnClickListener {
            dismiss()
            context.startActivity(Intent(context, InviteActivity::class.java))
        }

        btnConfirm.setOnClickListener { onConfirmClick() }

        // The list is drawn once with empty adapters, so an empty state is visible until the loads
        // finish.
        updateList()
        loadData()
    }

    private fun onConfirmClick() {
        // This is true only on the friend tab with no friends, which is when the button reads
        // "立即邀请", so the tap opens the invite screen.
        if (isFriendEmpty()) {
            dismiss()
            context.startActivity(Intent(context, InviteActivity::class.java))
            return
        }

        val selectedRoles = roleAdapter.getSelectedItems()
        val selectedFriends = friendAdapter.getSelectedItems()

        // Unlike the check above, this one ignores the current tab: if friends are required and
        // none are loaded, even a tap on the role tab goes to the invite screen.
        if (friendRequired && friendAdapter.itemCount == 0) {
            dismiss()
            context.startActivity(Intent(context, InviteActivity::class.java))
            return
        }

        if (selectedRoles.isEmpty() && selectedFriends.isEmpty()) {
            ToastUtil.showMessage("请先选择伙伴")
            return
        }

        // Each group is checked on its own. The first group that fails shows a toast and stops the
        // confirm.
        if (!checkSelectCount(selectedRoles.size, aiRequired, aiLimit, "AI角色")) return
        if (!checkSelectCount(selectedFriends.size, friendRequired, friendLimit, "好友")) return

        // This is set before dismiss so that dismiss treats the dialog as confirmed and skips
        // close().
        hasConfirmed = true
        tipListener?.onConfirm(selectedRoles, selectedFriends)
        dismiss()
    }

    private fun limitTip(limit: Int, required: Boolean, label: String): String {
        return "请选择${limit} 位$label 组成冒险小队~"
    }

    private fun checkSelectCount(
        selectedCount: Int,
        required: Boolean,
        limit: Int,
        label: String
    ): Boolean {
        // A required group with a positive limit needs exactly that many: with a limit of 3,
        // selecting 2 or 4 is rejected.
        if (required && limit > 0 && selectedCount != limit) {
            ToastUtil.showMessage("请选择${limit} 位$label 组成冒险小队~")
            return false
        }
        // A required group with no positive limit only needs at least one selection.
        if (required && limit <= 0 && selectedCount == 0) {
            ToastUtil.showMessage("请选择${limit} 位$label 组成冒险小队~")
            return false
        }
        // An optional group may be empty but cannot go over the limit: with a limit of 2,
        // selecting 3 fails and selecting 0 passes.
        if (!required && limit > 0 && selectedCount > limit) {
            ToastUtil.showMessage("请选择${limit} 位$label 组成冒险小队~")
            return false
        }
        return true
    }

    private fun isFriendEmpty(): Boolean {
        return currentTab == 1 && friendAdapter.itemCount == 0
    }

    private fun switchTab(tab: Int) {
        // Tapping the tab that is already active does nothing, so the adapter is not reset.
        if (currentTab == tab) return
        currentTab = tab
        roleIv.setImageResource(
            if (tab == 0) R.drawable.ic_adventrue_select_role_true
            else R.drawable.ic_adventrue_select_role
        )
        friendIv.setImageResource(
            if (tab == 1) R.drawable.ic_adventrue_select_friend_true
            else R.drawable.ic_adventrue_select_friend
        )
        updateList()
    }

    /**
     * The role tab uses roleEmptyTip as its empty view and the friend tab uses emptyLl. The empty
     * view of the other tab is always hidden.
     */
    private fun updateList() {
        if (currentTab == 0) {
            recyclerView.adapter = roleAdapter
            val isEmpty = roleAdapter.itemCount == 0
            recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
            roleEmptyTip.visibility = if (isEmpty) View.VISIBLE else View.GONE
            emptyLl.visibility = View.GONE
        } else {
            recyclerView.adapter = friendAdapter
            val isEmpty = friendAdapter.itemCount == 0
            recyclerView.visibility = if (isEmpty) View.GONE else View.VISIBLE
            roleEmptyTip.visibility = View.GONE
            emptyLl.visibility = if (isEmpty) View.VISIBLE else View.GONE
        }
        updateConfirmButton()
    }

    private fun updateConfirmButton() {
        btnConfirm.text = if (isFriendEmpty()) "立即邀请" else "确定选择"
    }

    private fun loadData() {
        dialogScope.launch {
            try {
                // If the load throws, the exception is printed, the adapter keeps its old data,
                // and the list is still refreshed below.
                val roles = withContext(Dispatchers.IO) { MessageRepository().singleUnlockedRoles() }
                roleAdapter.setData(roles)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // If the user is on the other tab, the refresh is skipped; switching tabs later calls
            // updateList with the loaded data.
            if (currentTab == 0) updateList()
        }

        dialogScope.launch {
            try {
                val friendsData = withContext(Dispatchers.IO) { SignRepository().inviteFriends() }
                friendAdapter.setData(friendsData.friends)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (currentTab == 1) updateList()
        }
    }

    private fun buildIntimacyText(intimacyValue: Int): String {
        val config = IntimacyConfigUtil.getIntimacyConfig(intimacyValue)
        // If there is no config or its name is empty, the raw value is shown: 55 becomes "亲密度：55".
        // Otherwise the text is "亲密度：LV." followed by the config name.
        return if (config?.name.isNullOrEmpty()) {
            "亲密度：$intimacyValue"
        } else {
            "亲密度：LV.${config?.name}"
        }
    }

    override fun dismiss() {
        // The scope is cancelled first, so a load that finishes late cannot update the views of a
        // dialog that has already closed.
        dialogScope.cancel()
        super.dismiss()
        if (!hasConfirmed) {
            tipListener?.close()
        }
    }
}
