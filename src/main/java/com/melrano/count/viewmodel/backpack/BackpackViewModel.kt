/*
 * Handles the avatar frame list, equipping, unequipping and buying. All of them go through a
 * private load that both sets errorState and shows the failure message as a toast.
 */
package com.melrano.count.viewmodel.backpack

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.ToastUtil
import com.melrano.count.data.model.remote.backpack.AvatarFrameData
import com.melrano.count.data.model.remote.backpack.AvatarFrameEquipData
import com.melrano.count.data.model.remote.backpack.AvatarFramePurchaseData
import com.melrano.count.data.repository.MineRepository

/** 背包：头像框列表、装扮、取消与购买；失败时提示后端的原因 */
class BackpackViewModel : BaseViewModel() {

    private val mineRepository by lazy { MineRepository() }

    val avatarFrameListResult = MutableLiveData<List<AvatarFrameData>>()
    val equipResult = MutableLiveData<AvatarFrameEquipData>()
    val purchaseResult = MutableLiveData<AvatarFramePurchaseData>()

    fun getAvatarFrameList() = load { avatarFrameListResult.value = mineRepository.avatarFrameList() }

    /**
     * Equip and unequip publish into the same equipResult, so one observer handles both.
     */
    fun equipAvatarFrame(id: Long) = load { equipResult.value = mineRepository.equipAvatarFrame(id) }

    fun unequipAvatarFrame() = load { equipResult.value = mineRepository.unequipAvatarFrame() }

    /** [requestId] 使重复提交只扣一次 */
    fun purchaseAvatarFrame(id: Long, requestId: String) = load { purchaseResult.value = mineRepository.purchaseAvatarFrame(id, requestId) }

    /**
     * The message is toasted here in addition to going to errorState. An observer of errorState
     * that also toasts would show it twice.
     */
    private fun load(request: suspend () -> Unit) = launchRequest(request) {
        errorState.value = it
        ToastUtil.showMessage(it)
    }
}
