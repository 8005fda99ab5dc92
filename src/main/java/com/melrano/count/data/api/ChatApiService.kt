package com.melrano.count.data.api

import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.data.model.remote.chat.ChatCountData
import com.melrano.count.data.model.remote.chat.ChatPersonaMaskData
import com.melrano.count.data.model.remote.chat.ChatRoomData
import com.melrano.count.data.model.remote.chat.ChatSettingsData
import com.melrano.count.data.model.remote.chat.ChatTtsData
import com.melrano.count.data.model.remote.chat.ImageGenerationCreateData
import com.melrano.count.data.model.remote.chat.ImageGenerationCreateRequest
import com.melrano.count.data.model.remote.chat.IntimacyAddData
import com.melrano.count.data.model.remote.chat.LastRecordData
import com.melrano.count.data.model.remote.message.MessagePageData
import com.melrano.count.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.data.model.remote.chat.MultiChatHistoryData
import com.melrano.count.data.model.remote.chat.MultiChatRoomData
import com.melrano.count.data.model.remote.chat.MultiChatSendData
import com.melrano.count.data.model.remote.chat.SingleChatData
import com.melrano.count.data.model.remote.square.StoryChatHistoryData
import com.melrano.count.data.model.remote.square.StoryChatRoomData
import com.melrano.count.data.model.remote.user.AIHistoryData
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

/**
 * 聊天相关 API
 */
interface ChatApiService {

    /**
     * 提交生图任务
     * POST /ai/image-generation/create
     */
    @POST("ai/image-generation/create")
    suspend fun imageGenerationCreate(@Body request: ImageGenerationCreateRequest): Response<BaseResponse<ImageGenerationCreateData>>

    /**
     * 新增单聊对话
     * POST /content/aiChat/add
     */
    @POST("content/aiChat/add")
    suspend fun aiChatAdd(@Body request: ChatAddRequest): Response<BaseResponse<ChatRoomData>>

    /**
     * 获取单聊对话详情
     * POST /content/aiChat/detail
     */
    @POST("content/aiChat/detail")
    suspend fun aiChatDetail(@Body request: ChatDetailRequest): Response<BaseResponse<ChatCountData>>

    /**
     * 单聊历史消息分页
     * POST /ai/chat/single/history
     */
    @POST("ai/chat/single/history")
    suspend fun singleChatHistory(@Body request: SingleChatHistoryRequest): Response<BaseResponse<AIHistoryData>>

    /**
     * 多聊房间信息
     * POST /content/multiChat/room
     */
    @POST("content/multiChat/room")
    suspend fun multiChatRoom(@Body request: MultiChatRoomRequest): Response<BaseResponse<MultiChatRoomData>>

    /**
     * 群聊历史消息分页
     * POST /content/multiChat/history
     */
    @POST("content/multiChat/history")
    suspend fun multiChatHistory(@Body request: MultiChatHistoryRequest): Response<BaseResponse<List<MultiChatHistoryData>>>

    /**
     * 剧情房间信息
     * POST /content/storyChat/room
     */
    @POST("content/storyChat/room")
    suspend fun storyChatRoom(@Body request: StoryChatRoomRequest): Response<BaseResponse<StoryChatRoomData>>

    /**
     * 剧情历史消息分页
     * POST /content/storyChat/history
     */
    @POST("content/storyChat/history")
    suspend fun storyChatHistory(@Body request: StoryChatHistoryRequest): Response<BaseResponse<List<StoryChatHistoryData>>>

    /**
     * 多聊发送消息
     * POST /content/vest/multiChat/send
     */
    @POST("content/vest/multiChat/send")
    suspend fun multiChatSend(@Body request: MultiChatSendRequest): Response<BaseResponse<MultiChatSendData>>

    /**
     * 剧情发送消息
     * POST /content/vest/storyChat/send
     * Note: 返回结构与群聊一致，复用 MultiChatSendData。
     */
    @POST("content/vest/storyChat/send")
    suspend fun storyChatSend(@Body request: StoryChatSendRequest): Response<BaseResponse<MultiChatSendData>>

    /**
     * 获取群聊启发语
     * POST /content/multiChat/inspireReplies
     */
    @POST("content/multiChat/inspireReplies")
    suspend fun multiChatInspireReplies(@Body request: MultiChatInspireRepliesRequest): Response<BaseResponse<List<String>>>

    /**
     * 获取剧情启发语
     * POST /content/storyChat/inspireReplies
     */
    @POST("content/storyChat/inspireReplies")
    suspend fun storyChatInspireReplies(@Body request: StoryChatInspireRepliesRequest): Response<BaseResponse<List<String>>>

    /**
     * 发送消息并获取 AI 回复（流式）
     * POST /ai/vest/chat/completions
     */
    @Streaming
    @POST("ai/vest/chat/completions")
    suspend fun chatCompletions(
        @Body request: ChatCompletionsRequest,
        @Header("X-No-Encrypt") noEncrypt: Boolean = true,
    ): Response<ResponseBody>

    /**
     * 新的单聊接口
     * POST /v5/vest/chat/single/completions
     */
    @POST("v5/vest/chat/single/completions")
    suspend fun singleChatCompletions(
        @Body request: SingleChatRequest,
        @Header("X-No-Encrypt") noEncrypt: Boolean = true,
    ): Response<BaseResponse<SingleChatData>>

    /**
     * 回复灵感建议
     * POST /ai/chat/inspireReplies
     */
    @POST("ai/chat/inspireReplies")
    suspend fun chatInspireReplies(@Body request: ChatInspireRepliesRequest): Response<BaseResponse<List<String>>>

    /**
     * 获取资源地址
     * POST /ai/chat/tts
     */
    @POST("ai/chat/tts")
    suspend fun chatTts(@Body request: ChatTtsRequest): Response<BaseResponse<ChatTtsData>>

    /**
     * 清理指定AI的单聊记忆
     * POST /ai/chat/single/clearMemory
     */
    @POST("ai/chat/single/clearMemory")
    suspend fun clearMemory(@Body request: ClearMemoryRequest): Response<BaseResponse<Boolean>>

    /**
     * 获取指定分组下面最后一条消息
     * POST /aiChatConsumptionRecord/lastMessage/page
     */
    @POST("aiChatConsumptionRecord/lastMessage/page")
    suspend fun lastMessagePage(@Body request: LastMessagePageRequest): Response<BaseResponse<LastRecordData>>

    /** 消息页：各对话及其最后一条消息，最近的在前 */
    @POST("v5/message/page")
    suspend fun messagePage(@Body request: LastMessagePageRequest): Response<BaseResponse<MessagePageData>>

    /** 已开启单聊（聊过或解锁过）的角色，带亲密度 */
    @POST("v5/message/singleUnlockedRoles")
    suspend fun singleUnlockedRoles(): Response<BaseResponse<List<AIDetailsData>>>

    /**
     * 获取AI信息
     * POST /aiChatConsumptionRecord/getAiHistoryInfo
     */
    @POST("aiChatConsumptionRecord/getAiHistoryInfo")
    suspend fun getAiHistoryInfo(@Body request: AiHistoryInfoRequest): Response<BaseResponse<AIHistoryData>>

    /**
     * 获取AI详情
     * GET /content/aiAdConfig/{id}
     */
    @GET("content/aiAdConfig/{id}")
    suspend fun getAiAdConfig(@Path("id") id: String): Response<BaseResponse<AIDetailsData>>

    /**
     * 专属称呼保存
     * POST /content/aiRanking/exclusiveCallName/save
     */
    @POST("content/aiRanking/exclusiveCallName/save")
    suspend fun exclusiveCallNameSave(@Body request: ExclusiveCallNameSaveRequest): Response<BaseResponse<Boolean>>

    /**
     * 亲密度信息增加
     * POST /content/aiIntimacy/add
     */
    @POST("content/aiIntimacy/add")
    suspend fun aiIntimacyAdd(@Body request: IntimacyAddRequest): Response<BaseResponse<IntimacyAddData>>

    /**
     * 获取聊天设置（指定 AI）
     * POST /ai/chat/settings/get
     */
    @POST("ai/chat/settings/get")
    suspend fun chatSettingsGet(@Body request: ChatSettingsGetRequest): Response<BaseResponse<ChatSettingsData>>

    /**
     * 更新聊天设置（指定 AI）
     * POST /ai/chat/settings/update
     */
    @POST("ai/chat/settings/update")
    suspend fun chatSettingsUpdate(@Body request: ChatSettingsUpdateRequest): Response<BaseResponse<ChatSettingsData>>

    /**
     * 保存用户 AI 角色信息（保存用户自己设置的头像、名称、等信息）
     * POST /ai/persona-mask/save
     *
     * @param request 保存用户AI信息请求参数
     * @return 返回保存后的用户AI信息
     */
    @POST("ai/persona-mask/save")
    suspend fun personaMaskSave(@Body request: PersonaMaskSaveRequest): Response<BaseResponse<ChatPersonaMaskData>>

    /**
     * 获取聊天气泡列表
     * POST /v5/chat-bubble/list
     */
    @POST("v5/chat-bubble/list")
    suspend fun chatBubbleList(@Body request: ChatBubbleListRequest): Response<BaseResponse<List<ChatBubbleItemData>>>

    /**
     * 购买聊天气泡（心动币）
     * POST /v5/chat-bubble/purchase
     */
    @POST("v5/chat-bubble/purchase")
    suspend fun chatBubblePurchase(@Body request: ChatBubblePurchaseRequest): Response<BaseResponse<Boolean>>

    /**
     * 装扮聊天气泡
     * POST /v5/chat-bubble/equip
     */
    @POST("v5/chat-bubble/equip")
    suspend fun chatBubbleEquip(@Body request: ChatBubbleEquipRequest): Response<BaseResponse<Boolean>>

    /**
     * 生成恋爱记录卡片
     * POST /v5/loveRecord/generate
     */
    @POST("v5/loveRecord/generate")
    suspend fun loveRecordGenerate(@Body request: LoveRecordGenerateRequest): Response<BaseResponse<LoveRecordGenerateData>>



}
