/*
 * Holds the state of the profile page. Every request runs through launchRequest and posts its
 * answer to the LiveData named after it, which the page observes. Most failures go to the shared
 * errorState through the private load. Avatar uploads report to uploadImageError instead, so an
 * upload error stays apart from the page's other errors. uploadImage and submitProfileEdit are
 * separate calls, and nothing here chains them. Behaviour reports go straight to BehaviorTracker
 * without touching any LiveData.
 */
package com.melrano.count.viewmodel.mine

import androidx.lifecycle.MutableLiveData
import com.melrano.count.common.base.BaseViewModel
import com.melrano.count.common.utils.QiniuUploader
import com.melrano.count.data.model.remote.coin.CoinBalanceData
import com.melrano.count.data.model.remote.square.CustomCreatePermissionData
import com.melrano.count.data.model.remote.system.BannerConfigData
import com.melrano.count.data.model.remote.user.InviteRelationData
import com.melrano.count.data.model.remote.user.MyRoleListData
import com.melrano.count.data.model.remote.user.ProfileEditOptionsData
import com.melrano.count.data.model.remote.user.ProfileEditSubmitData
import com.melrano.count.data.model.remote.user.UserInfoData
import com.melrano.count.data.repository.MineRepository
import com.melrano.count.data.repository.SquareRepository
import com.melrano.count.data.repository.UserRepository
import com.melrano.count.manage.BehaviorTracker
import java.io.File

/** 我的页：资料、头像上传与修改、我的角色、banner、心动币、邀请码绑定与自创角色权限 */
class MineViewModel : BaseViewModel() {

    /**
     * The repositories are created lazily, so each is built on the first call that needs it.
     */
    private val userRepository by lazy { UserRepository() }
    private val mineRepository by lazy { MineRepository() }
    private val squareRepository by lazy { SquareRepository() }

    val userInfoResult = MutableLiveData<UserInfoData>()
    val myRoleListResult = MutableLiveData<List<MyRoleListData>>()
    val bannerListResult = MutableLiveData<List<BannerConfigData>>()
    val coinBalanceResult = MutableLiveData<CoinBalanceData>()
    val userInfoUpdateResult = MutableLiveData<Boolean>()
    /** The address of the uploaded avatar. */
    val uploadImageResult = MutableLiveData<String>()
    val uploadImageError = MutableLiveData<String?>()
    val profileEditOptionsResult = MutableLiveData<ProfileEditOptionsData>()
    val profileEditSubmitResult = MutableLiveData<ProfileEditSubmitData>()
    val customCreatePermissionResult = MutableLiveData<CustomCreatePermissionData>()
    val customRoleUnlockResult = MutableLiveData<Boolean>()
    val inviteRelationResult = MutableLiveData<InviteRelationData>()
    /**
     * Typed Any: the answer of the bind call is posted as the repository returns it, with no model
     * of its own.
     */
    val inviteBindResult = MutableLiveData<Any>()

    /** Upload failures go to [uploadImageError] alone. */
    fun uploadImage(file: File) = launchRequest({ uploadImageResult.value = QiniuUploader.upload(file) }) { uploadImageError.value = it }

    fun findUserInfo() = load { userInfoResult.value = userRepository.findUserInfo() }

    fun getMyRoleList() = load { myRoleListResult.value = mineRepository.myRoleList() }

    /**
     * The banner list is always requested for the fixed position "mine".
     */
    fun bannerList() = load { bannerListResult.value = mineRepository.bannerList("mine") }

    fun coinBalance() = load { coinBalanceResult.value = userRepository.coinBalance() }

    fun inviteRelation() = load { inviteRelationResult.value = mineRepository.inviteRelation() }

    fun inviteBind(code: String) = load { inviteBindResult.value = mineRepository.inviteBind(code) }

    /** [fieldCode] NICKNAME 或 AVATAR */
    fun profileEditOptions(fieldCode: String) = load { profileEditOptionsResult.value = mineRepository.profileEditOptions(fieldCode) }

    /**
     * All four values are forwarded unchanged; requestId and retryOperationId may be null.
     */
    fun submitProfileEdit(requestId: String?, fieldCode: String, value: String, retryOperationId: String?) =
        load { profileEditSubmitResult.value = mineRepository.submitProfileEdit(requestId, fieldCode, value, retryOperationId) }

    fun customCreatePermission() = load { customCreatePermissionResult.value = squareRepository.customCreatePermission() }

    /** 看完广告组 [groupId] 后解锁自创角色 */
    fun customRoleUnlock(groupId: String) = load { customRoleUnlockResult.value = squareRepository.customRoleUnlock(groupId) }

    /** 行为埋点（后台发送，失败忽略）；参数依次对应后端的九个埋点字段 */
    fun behaviorAdd(
        triggerPoint: String, behaviorModule: String, behaviorType: String, behaviorTarget: String,
        behaviorTargetType: String, contentName: String, contentDetail: String, referer: String, behaviorDetail: String
    ) = BehaviorTracker.add(
        triggerPoint, behaviorModule, behaviorType, behaviorTarget, behaviorTargetType, contentName, contentDetail, referer, behaviorDetail
    )

    /**
     * Sends a failure's value to the shared errorState; uploadImage does not use this, so its
     * errors stay in uploadImageError.
     */
    private fun load(request: suspend () -> Unit) = launchRequest(request) { errorState.value = it }
}
