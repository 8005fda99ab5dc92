/*
 * Lets the user describe a scene and pick at least two roles, then creates a multi-role scene and
 * opens its group chat. initData builds two lists: a vertical list of roles filled from
 * viewModel.intimacyList, and a horizontal list of picked roles. Tapping a role in the first list
 * adds it to, or removes it from, the second adapter's dataBean. The create button checks the
 * input and runs V5UnlockManager.unlock. Only inside onUnlocked does it report behavior, show
 * loadingDialog and call multiSceneCreate. The success and error observers both dismiss that
 * dialog; on success the screen also stores the ids on SquareFragment, opens the chat and
 * finishes.
 */
package com.melrano.count.ui.activity.square

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrano.count.ad.AdTrigger
import com.melrano.count.common.base.BaseActivity
import com.melrano.count.common.utils.FontManager
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.BehaviorTrigger
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.unlock.V5UnlockPoint
import com.melrano.count.databinding.ActivityCreateSceneBinding
import com.melrano.count.manage.V5UnlockManager
import com.melrano.count.ui.activity.chat.GroupChatActivity
import com.melrano.count.ui.adapter.square.SceneRoleAdapter
import com.melrano.count.ui.adapter.square.SelectRoleAdapter
import com.melrano.count.ui.dialog.chat.SpacesItemDecoration
import com.melrano.count.ui.fragment.square.SquareFragment
import com.melrano.count.viewmodel.square.CreateViewModel

class CreateSceneActivity : BaseActivity<ActivityCreateSceneBinding, CreateViewModel>() {

    /**
     * Both adapters are created in initData; initClick reaches sceneRoleAdapter through a safe
     * call, so its item listener is only set if initData ran first.
     */
    private var sceneRoleAdapter: SceneRoleAdapter? = null
    private var selectRoleAdapter: SelectRoleAdapter? = null
    companion object {
        private const val TASK_TYPE_CUSTOM_SCENE = "CUSTOM_SCENE"
    }

    override fun getViewBinding() = ActivityCreateSceneBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<CreateViewModel> {
        return CreateViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Each result replaces the adapter's data and redraws the whole list; it arrives in answer
        // to the intimacyList call made in initData.
        viewModel.intimacyListResult.observe(this) { dataBeans ->
            sceneRoleAdapter?.setData(dataBeans)
            sceneRoleAdapter?.notifyDataSetChanged()
        }

        // Success path: sceneId and roomId are kept on SquareFragment, the room id is passed to
        // GroupChatActivity as a string extra, and this screen closes so Back does not return to
        // the form.
        viewModel.multiSceneCreateResult.observe(this) { data ->
            loadingDialog.dismiss()
            // 创建成功并返回数据，跳转到 GroupChatActivity 进行聊天
            SquareFragment.SceneId  = data.sceneId
            SquareFragment.RoomId  = data.roomId

            // 跳转到 GroupChatActivity
            val intent = Intent(this, GroupChatActivity::class.java)
                .putExtra("roomId", data.roomId.toString())
            startActivity(intent)
            finish()
        }

        // The error payload is ignored; the user only sees a generic toast and can press the
        // button again.
        viewModel.multiSceneCreateError.observe(this) { _ ->
            loadingDialog.dismiss()
            ToastUtil.showMessage("创建失败，请稍后重试")
        }
    }

    override fun initData() {
        super.initData()
        sceneRoleAdapter = SceneRoleAdapter(this)

        binding.roleRecyclerView.apply {
            adapter = sceneRoleAdapter
            layoutManager = LinearLayoutManager(this@CreateSceneActivity, RecyclerView.VERTICAL, false)
        }

        selectRoleAdapter = SelectRoleAdapter(this)

        binding.selectRecyclerView.apply {
            adapter = selectRoleAdapter
            layoutManager = LinearLayoutManager(this@CreateSceneActivity, RecyclerView.HORIZONTAL, false)
        }

        // 计算水平间距（将dp转换为像素）
        val itemSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            resources.displayMetrics
        ).toInt()

        // 计算垂直间距（将dp转换为像素）
        val lineSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            resources.displayMetrics
        ).toInt()

        // The decoration gets 0 px between items and 8 dp between lines, which is 16 px on a
        // screen with density 2.0.
        binding.selectRecyclerView?.addItemDecoration(
            SpacesItemDecoration(itemSpacing, lineSpacing)
        )
        // The empty string and null are passed as given; the list comes back through the
        // intimacyListResult observer.
        viewModel.intimacyList("", null)

        /**
         * 记录用户进入页面行为
         */
        viewModel.behaviorAdd(BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value, "other",  "userInto", "创建多人场景", BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc, BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,"创建场景页面展示", "首页", "")


        FontManager.applyFont(binding.title, 2)
    }


    override fun initClick() {
        super.initClick()
        binding.back.setOnClickListener {
            finish()
        }

        sceneRoleAdapter?.setOnItemClickListener(object :
            SceneRoleAdapter.OnItemClickListener {
            // This reads selectedPositions after the tap, so it relies on SceneRoleAdapter
            // updating its selection before calling this listener. If the position is now selected
            // the role is added to the picked list; otherwise the first equal entry is removed.
            override fun onItemClick(view: View, position: Int, dataBean: AIDetailsData?) {
                if (dataBean != null) {
                    //判断是选择还是取消
                    val contains = sceneRoleAdapter?.selectedPositions?.contains(position)?:false
                    selectRoleAdapter?.dataBean?.apply {
                        if (contains) add(dataBean) else remove(dataBean)
                        selectRoleAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        binding.button.setOnClickListener {
            // isNullOrBlank also rejects a description made only of spaces.
            if (binding.sceneDesc.text.isNullOrBlank()) {
                ToastUtil.showMessage("请输入场景描述")
            } else {
                // 1. 先做前置校验
                val selectedIds = selectRoleAdapter?.dataBean?.map{it.id.toString()} ?: emptyList()
                // Counting comes from the picked list, not from selectedPositions; with 0 or 1
                // roles the click ends here and no unlock starts.
                if (selectedIds.size < 2) {
                    ToastUtil.showMessage("请选择角色")
                    // Past this check, nothing is sent until onUnlocked runs. The role list is
                    // read again inside that callback, as raw ids rather than the strings counted
                    // here.
                    return@setOnClickListener
                }

                // 2. V5：场景创建解锁
                V5UnlockManager.unlock(
                    activity = this@CreateSceneActivity,
                    point = V5UnlockPoint.AI_V5_MULTI_SCENE_CREATE,
                    adTrigger = AdTrigger.AI_CREATE_SCENE_UNLOCK.value,
                    onUnlocked = { grant ->
                        if (grant.operationId.isBlank()) {
                            // A blank operationId stops the flow before the behavior report, the
                            // loading dialog and the request. Otherwise grant.operationId and
                            // grant.resourceId go to multiSceneCreate along with the description
                            // and role ids.
                            ToastUtil.showMessage("解锁信息已失效，请退出重进")
                            return@unlock
                        }

                        // 3. 行为上报
                        viewModel.behaviorAdd(
                            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.value,
                            "other",
                            "other",
                            "创建多人场景",
                            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                            BehaviorTrigger.AI_CREATE_MULTI_CHAT_EVENT.desc,
                            "场景创建成功",
                            "首页",
                            ""
                        )

                        // 4. 在解锁成功后获取已选角色列表
                        val selectedRoleIds = selectRoleAdapter?.dataBean?.map { it.id }?: emptyList()

                        // 5. 显示加载动画
                        loadingDialog.show()

                        // 6. 提交创建请求
                        viewModel.multiSceneCreate(
                            binding.sceneDesc.text.toString(),
                            selectedRoleIds,
                            grant.operationId,
                            grant.resourceId
                        )
                    }
                )
            }
        }
    }

}
