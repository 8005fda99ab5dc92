/*
 * Wraps ChatApiService for one-to-one chat, role details, speech, intimacy, chat bubbles, and
 * multi-person or story rooms. Most methods build a request object from their arguments and hand
 * the call to fetch, which returns the unwrapped data or throws. chatCompletions alone skips
 * fetch. It returns a cold Flow that makes its request only when collected, once per collection,
 * and reads the streamed body line by line on Dispatchers.IO. The room methods choose the story or
 * multi-chat endpoint with one Boolean and decode the same types either way.
 */
package com.melrano.count.data.repository

import com.google.gson.Gson
import com.melrano.count.common.base.BaseRepository
import com.melrano.count.common.base.BaseResponse
import com.melrano.count.data.api.AiHistoryInfoRequest
import com.melrano.count.data.api.ChatAddRequest
import com.melrano.count.data.api.ChatApiService
import com.melrano.count.data.api.ChatBubbleEquipRequest
import com.melrano.count.data.api.ChatBubbleListRequest
import com.melrano.count.data.api.ChatBubblePurchaseRequest
import com.melrano.count.data.api.ChatSettingsGetRequest
import com.melrano.count.data.api.PersonaMaskSaveRequest
import com.melrano.count.data.api.ChatCompletionsRequest
import com.melrano.count.data.api.ChatDetailRequest
import com.melrano.count.data.api.ChatTtsRequest
import com.melrano.count.data.api.ExclusiveCallNameSaveRequest
import com.melrano.count.data.api.IntimacyAddRequest
import com.melrano.count.data.api.LastMessagePageRequest
import com.melrano.count.data.api.LoveRecordGenerateRequest
import com.melrano.count.data.api.MessageListRequest
import com.melrano.count.data.api.SingleChatHistoryRequest
import com.melrano.count.data.api.SingleChatRequest
import com.melrano.count.data.api.MultiChatHistoryRequest
import com.melrano.count.data.api.MultiChatInspireRepliesRequest
import com.melrano.count.data.api.MultiChatRoomRequest
import com.melrano.count.data.api.MultiChatSendRequest
import com.melrano.count.data.api.StoryChatHistoryRequest
import com.melrano.count.data.api.StoryChatInspireRepliesRequest
import com.melrano.count.data.api.StoryChatRoomRequest
import com.melrano.count.data.api.StoryChatSendRequest
import com.melrano.count.data.model.remote.chat.MultiChatHistoryData
import com.melrano.count.data.model.remote.chat.MultiChatRoomData
import com.melrano.count.data.model.remote.chat.MultiChatSendData
import com.melrano.count.data.api.config.RetrofitConfig
import com.melrano.count.data.exception.ApiException
import com.melrano.count.data.model.remote.chat.AIDetailsData
import com.melrano.count.data.model.remote.chat.ChatBubbleItemData
import com.melrano.count.data.model.remote.chat.ChatPersonaMaskData
import com.melrano.count.data.model.remote.chat.ChatSettingsData
import com.melrano.count.data.model.remote.chat.ChatCountData
import com.melrano.count.data.model.remote.chat.ChatRecordData
import com.melrano.count.data.model.remote.chat.ChatRoomData
import com.melrano.count.data.model.remote.chat.ChatTtsData
import com.melrano.count.data.model.remote.chat.IntimacyAddData
import com.melrano.count.data.model.remote.chat.LastRecordData
import com.melrano.count.data.model.remote.message.MessagePageData
import com.melrano.count.data.model.remote.chat.LoveRecordGenerateData
import com.melrano.count.data.model.remote.chat.SingleChatData
import com.melrano.count.data.model.remote.user.AIHistoryData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * 聊天接口：角色详情、单聊记录、流式回复、转账、朗读、亲密度与恋爱记录。
 */
class ChatRepository : BaseRepository() {

    /**
     * Made by RetrofitConfig on first use. MessageRepository builds its own ChatApiService the
     * same way.
     */
    private val service by lazy { RetrofitConfig.createService(ChatApiService::class.java) }
    /**
     * Used only by chatCompletions, both for the error envelope and for each streamed chunk.
     */
    private val gson = Gson()

    suspend fun aiChatAdd(sceneId: String, aiId: String): ChatRoomData = fetch { service.aiChatAdd(ChatAddRequest(sceneId, aiId)) }

    suspend fun aiChatDetail(id: String): ChatCountData = fetch { service.aiChatDetail(ChatDetailRequest(id)) }

    /**
     * lastMessagePage and messagePage send the same LastMessagePageRequest to different endpoints
     * and decode different page types.
     */
    suspend fun lastMessagePage(pageNum: Int, pageSize: Int): LastRecordData =
        fetch { service.lastMessagePage(LastMessagePageRequest(pageNum, pageSize)) }

    suspend fun messagePage(pageNum: Int, pageSize: Int): MessagePageData =
        fetch { service.messagePage(LastMessagePageRequest(pageNum, pageSize)) }

    /**
     * Passes id to the service as is, not wrapped in a request object.
     */
    suspend fun getAiAdConfig(id: String): AIDetailsData = fetch { service.getAiAdConfig(id) }

    /** 最近 [pageSize] 条消息，按角色 [aiAdConfigId] 或对话 [chatId] */
    suspend fun getAiHistoryInfo(pageNum: Int, pageSize: Int, aiAdConfigId: String = "", chatId: String = ""): AIHistoryData =
        fetch { service.getAiHistoryInfo(AiHistoryInfoRequest(pageNum, pageSize, aiAdConfigId, chatId)) }

    /**
     * Keyed by aiId alone, whereas getAiHistoryInfo can key by role or by chat.
     */
    suspend fun singleChatHistory(aiId: String, pageNum: Int, pageSize: Int): AIHistoryData =
        fetch { service.singleChatHistory(SingleChatHistoryRequest(aiId, pageNum, pageSize)) }

    suspend fun aiIntimacyAdd(aiId: String, intimacyType: String): IntimacyAddData =
        fetch { service.aiIntimacyAdd(IntimacyAddRequest(aiId, intimacyType)) }

    /**
     * The reply as the backend streams it: lines `data: {content, recordId, chatId}` up to
     * `data: [DONE]`. A refusal comes as one JSON envelope instead and throws its ApiException.
     */
    fun chatCompletions(
        aiAdConfigId: String, messages: List<MessageListRequest>, chatId: String, recordId: String, chatScene: String, model: String = "",
    ): Flow<ChatRecordData> = flow {
        // Goes through handleResult but not through requestIO or checkResponse, because the body
        // is a stream rather than a BaseResponse. The flowOn(Dispatchers.IO) at the end moves this
        // call and the blocking reads off the collector's dispatcher.
        val response = handleResult(service.chatCompletions(
            ChatCompletionsRequest(aiAdConfigId, messages, model, chatScene, "", true, chatId, recordId)
        ))
        // A missing body leaves nothing to stream, so the flow fails with the HTTP status code and
        // message.
        val body = response.body() ?: throw ApiException(response.code(), response.message())
        // use closes the body however the block ends: at [DONE], at end of stream, on a parse
        // error, or when the collector cancels and emit throws.
        body.use {
            // A JSON content type means the backend answered with an envelope instead of a stream;
            // application/json with a charset still has subtype json. A missing content type is
            // read as a stream.
            if (it.contentType()?.subtype == "json") {
                val answer = gson.fromJson(it.string(), BaseResponse::class.java)
                // Thrown whatever the envelope's code is, so a JSON answer never emits a record.
                throw ApiException(answer.code, answer.msg)
            }
            val source = it.source()
            while (true) {
                // null means the stream has ended. The flow then completes normally, even without
                // a [DONE] line.
                val line = source.readUtf8Line() ?: break
                // Blank separator lines and any other SSE fields are skipped.
                if (!line.startsWith("data:")) continue
                // For example, "data: [DONE]" becomes "[DONE]"; trim drops the space after the
                // colon.
                val data = line.removePrefix("data:").trim()
                if (data == "[DONE]") break
                // One emission per data line. A line that is not valid JSON makes Gson throw,
                // which ends the flow.
                emit(gson.fromJson(data, ChatRecordData::class.java))
            }
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The non-streaming reply: one SingleChatData for a request the caller builds.
     */
    suspend fun singleChatCompletions(request: SingleChatRequest): SingleChatData = fetch { service.singleChatCompletions(request) }

    suspend fun chatTts(aiId: String, content: String, recordId: String, type: String): ChatTtsData =
        fetch { service.chatTts(ChatTtsRequest(aiId, content, recordId, type)) }

    suspend fun loveRecordGenerate(aiId: String): LoveRecordGenerateData =
        fetch { service.loveRecordGenerate(LoveRecordGenerateRequest(aiId)) }

    suspend fun exclusiveCallNameSave(aiId: String, callName: String): Boolean =
        fetch { service.exclusiveCallNameSave(ExclusiveCallNameSaveRequest(aiId, callName)) }

    /** 用户为角色 [aiId] 设的人设 */
    suspend fun chatSettingsGet(aiId: Int): ChatSettingsData = fetch { service.chatSettingsGet(ChatSettingsGetRequest(aiId)) }

    suspend fun personaMaskSave(request: PersonaMaskSaveRequest): ChatPersonaMaskData = fetch { service.personaMaskSave(request) }

    /** 角色 [aiId] 可选的聊天气泡，含拥有与装扮状态 */
    suspend fun chatBubbleList(aiId: Long): List<ChatBubbleItemData> = fetch { service.chatBubbleList(ChatBubbleListRequest(aiId)) }

    suspend fun chatBubblePurchase(code: String, aiId: Long): Boolean = fetch { service.chatBubblePurchase(ChatBubblePurchaseRequest(code, aiId)) }

    /**
     * scopeType goes to the backend as given.
     */
    suspend fun chatBubbleEquip(code: String, scopeType: String, aiId: Long): Boolean =
        fetch { service.chatBubbleEquip(ChatBubbleEquipRequest(code, scopeType, aiId)) }

    /** 多聊或剧情（[story]）房间：标题与角色 */
    suspend fun room(roomId: String, story: Boolean): MultiChatRoomData =
        if (story) fetch { service.storyChatRoom(StoryChatRoomRequest(roomId)) } else fetch { service.multiChatRoom(MultiChatRoomRequest(roomId)) }

    /** 房间最近 [limit] 条消息，由旧到新 */
    suspend fun roomHistory(roomId: String, limit: Int, story: Boolean): List<MultiChatHistoryData> =
        if (story) fetch { service.storyChatHistory(StoryChatHistoryRequest(roomId, limit)) }
        else fetch { service.multiChatHistory(MultiChatHistoryRequest(roomId, limit)) }

    /**
     * As in room, roomHistory and inspireReplies, the story flag only picks the endpoint and
     * request class. Both branches send null as the last request field and decode
     * MultiChatSendData.
     */
    suspend fun roomSend(roomId: String, content: String, story: Boolean): MultiChatSendData =
        if (story) fetch { service.storyChatSend(StoryChatSendRequest(roomId, content, null)) }
        else fetch { service.multiChatSend(MultiChatSendRequest(roomId, content, null)) }

    /** 由最后一条消息生成的灵感回复；[roomId] 也可是场景对话的 chatId */
    suspend fun inspireReplies(roomId: String, story: Boolean): List<String> =
        if (story) fetch { service.storyChatInspireReplies(StoryChatInspireRepliesRequest(roomId, null)) }
        else fetch { service.multiChatInspireReplies(MultiChatInspireRepliesRequest(roomId, null)) }
}
