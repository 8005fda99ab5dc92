package com.melrano.count.data.repository

import com.melrano.count.common.base.BaseRepository
import com.melrano.count.data.api.ContentApiService
import com.melrano.count.data.api.GuideHobbyTagsByGenderRequest
import com.melrano.count.data.api.GuideSubmitV5Request
import com.melrano.count.data.api.InitiationOfPaymentsV3Request
import com.melrano.count.data.api.QueryPatmentRequest
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.model.remote.PaymentV3Data
import com.melrano.count.data.model.remote.member.GiftNewUserPurchaseData
import com.melrano.count.data.model.remote.member.MemberPackageData
import com.melrano.count.data.model.remote.member.MemberSubscribeData
import com.melrano.count.data.model.remote.member.MemberSubscribeRequest
import com.melrano.count.data.model.remote.member.PayEntranceMethodData
import com.melrano.count.data.model.remote.role.GuideHobbyTagV5Data
import com.melrano.count.data.model.remote.role.GuidePreferenceV5Data

/**
 * 内容接口：新用户引导、会员与支付。
 */
class ContentRepository : BaseRepository() {

    private val service by lazy { RetrofitConfig.createService(ContentApiService::class.java) }

    /** 按性别（1 男，2 女）获取兴趣标签 */
    suspend fun guideHobbyTagsByGender(gender: Int): List<GuideHobbyTagV5Data> =
        fetch { service.guideHobbyTagsByGender(GuideHobbyTagsByGenderRequest(gender)) }

    /** 提交引导偏好 */
    suspend fun guideSubmitV5(gender: Int, tagIds: List<Long>?, character: String, hobby: String, type: Int): GuidePreferenceV5Data =
        fetch { service.guideSubmitV5(GuideSubmitV5Request(gender, tagIds, character, hobby, type)) }

    suspend fun memberPackageList(): List<MemberPackageData> = fetch { service.memberPackageList() }

    suspend fun memberSubscribe(memberPackageId: Long): MemberSubscribeData =
        fetch { service.memberSubscribe(MemberSubscribeRequest(memberPackageId)) }

    suspend fun giftNewUserPurchaseStatus(memberPackageId: Long): GiftNewUserPurchaseData =
        fetch { service.giftNewUserPurchaseStatus(memberPackageId) }

    suspend fun paymentMethodList(): List<PayEntranceMethodData> = fetch { service.getPaymentMethodV3() }

    /** 下单：返回订单号 */
    suspend fun initiationOfPaymentsV3(priceId: String, purchaseSource: String, payChannel: String): PaymentV3Data =
        fetch { service.initiationOfPaymentsV3(InitiationOfPaymentsV3Request(priceId, purchaseSource, payChannel)) }

    /** 支付结果："PAID" 或 "UNPAID" */
    suspend fun queryPaymentResult(orderNo: String): String = fetch { service.queryPaymentResult(QueryPatmentRequest(orderNo)) }
}
