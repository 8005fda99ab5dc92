// Part of the stand-in backend (StubBackend): the single chat. The language model can't be had, so
// a reply is composed from the role's persona and the user's message and streamed as the app reads it.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.sin

/**
 * Each user has `freeChats` (stub-seed/chat.json) messages a day, `chatsPerUnlock` more for each ad unlock record
 * of the chat (UnlockRoutes keeps them; at most `unlocksPerDay` count); past them a message costs `chatCoinCost` coins in the coin mode (vest
 * mode 2), is free for a member, and is refused otherwise: code 610 while an ad may still unlock
 * more, 611 once it may not.
 */
class ChatRoutes(private val backend: StubBackend) : Routes {

    private val cfg = JsonParser.parseString(
        javaClass.getResourceAsStream("/stub-seed/chat.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
    ).asJsonObject
    private val modes = HashMap<Pair<Long, Int>, Int>()
    private val transfers = HashMap<Long, Pair<Double, String>>()

    /** The chat mode saved for [roleId], 1 until one is saved. */
    fun chatMode(user: StubBackend.User, roleId: Int) = modes[user.id to roleId] ?: 1

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = with(backend) {
        when {
            path.startsWith("content/aiAdConfig/") -> {
                val role = role(path.substringAfterLast('/').toIntOrNull()) ?: return fail(404, "role not found")
                ok(details(role, user))
            }
            path == "aiChatConsumptionRecord/getAiHistoryInfo" -> history(user, body.str("aiAdConfigId"), body)
            path == "ai/chat/single/history" -> history(user, body.str("aiId"), body)
            path == "ai/vest/chat/completions" -> completions(user, body)
            else -> null
        }
    }

    private fun StubBackend.details(role: JsonObject, user: StubBackend.User) = JsonObject().apply {
        val id = role["id"].asInt
        addProperty("id", id)
        add("aiName", role["aiName"])
        add("gender", role["gender"])
        addProperty("avatar", imageUrl(role.str("avatar")!!))
        addProperty("bigImage", imageUrl(role.str("bigImage")!!))
        addProperty("intimacyValue", user.intimacy[id] ?: 0)
    }

    private fun messages(user: StubBackend.User, roleId: Int?) = user.messages.filter { it.roleId == roleId }

    /** Page [pageNum] (1 is the latest) of the chat with the role, oldest first. */
    private fun StubBackend.history(user: StubBackend.User, roleId: String?, body: JsonObject): MockResponse {
        val all = messages(user, roleId?.toIntOrNull())
        val size = body["pageSize"]?.asInt ?: 20
        val end = (all.size - ((body["pageNum"]?.asInt ?: 1) - 1) * size).coerceAtLeast(0)
        val records = JsonArray()
        all.subList((end - size).coerceAtLeast(0), end).forEach { records.add(record(it)) }
        return ok(JsonObject().apply {
            addProperty("chatId", "chat-${user.id}-$roleId")
            addProperty("total", all.size)
            add("records", records)
        })
    }

    private fun record(m: StubBackend.Message) = JsonObject().apply {
        addProperty("id", m.id.toString())
        addProperty("role", if (m.fromUser) "user" else "assistant")
        addProperty("content", m.content)
        val transfer = transfers[m.id]
        addProperty("messageType", if (transfer == null) 1 else 2)
        transfer?.let { addProperty("transferAmount", it.first); addProperty("transferRemark", it.second) }
    }

    private fun today(time: Long) = SimpleDateFormat("yyyyMMdd").format(Date(time))

    /** Whether one more message may be sent today; takes the coins when the coin mode pays for it. */
    private fun StubBackend.allow(user: StubBackend.User, vestMode: String?): Int? {
        val now = today(System.currentTimeMillis())
        val sent = user.messages.count { it.fromUser && it.id !in transfers && today(it.time) == now }
        val unlocked = unlock.unlockDetails.count { it.token == user.token && it.body.str("unlockScene") == "continue_chat" }
            .coerceAtMost(cfg["unlocksPerDay"].asInt)
        if (sent < cfg["freeChats"].asInt + unlocked * cfg["chatsPerUnlock"].asInt || isVip(user)) return null
        if (vestMode == "2" && debit(user, seed["chatMode"].asJsonObject["chatCoinCost"].asInt, "聊天消耗")) return null
        return if (unlocked < cfg["unlocksPerDay"].asInt) 610 else 611
    }

    internal fun isVip(user: StubBackend.User) = user.orders.any { it.paid && it.kind == "member" }

    private fun StubBackend.completions(user: StubBackend.User, body: JsonObject): MockResponse {
        val roleId = body.str("aiAdConfigId")?.toIntOrNull()
        val role = role(roleId) ?: return fail(404, "role not found")
        val text = body["messages"]?.asJsonArray?.lastOrNull { it.asJsonObject.str("role") == "user" }
            ?.asJsonObject?.str("content")?.trim()
        if (text.isNullOrEmpty()) return fail(400, "message required")
        allow(user, body.str("chatScene"))?.let { return fail(it, if (it == 610) "免费聊天次数已用完" else "今日聊天次数已用尽") }
        addMessage(user, roleId!!, true, text)
        val reply = compose(role, text, body.str("model"))
        val answer = addMessage(user, roleId, false, reply)
        user.intimacy[roleId] = (user.intimacy[roleId] ?: 0) + cfg["intimacyPerChat"].asInt
        val stream = Buffer()
        reply.chunked(4).forEach { piece ->
            val event = JsonObject().apply {
                addProperty("content", piece)
                addProperty("recordId", answer.id.toString())
                addProperty("chatId", "chat-${user.id}-$roleId")
            }
            stream.writeUtf8("data: $event\n\n")
        }
        stream.writeUtf8("data: [DONE]\n\n")
        return MockResponse().setHeader("Content-Type", "text/event-stream").setChunkedBody(stream, 64)
            .throttleBody(64, 20, TimeUnit.MILLISECONDS)
    }

    /** The role answers in its persona, taking up what the user said; a closer chat model warms the tone. */
    internal fun compose(role: JsonObject, message: String, model: String?): String {
        val asked = message.endsWith("?") || message.endsWith("？") || message.endsWith("吗")
        val opening = if (asked) "你问“$message”，" else "你说“$message”，"
        val tone = when (model) {
            "2" -> "有你陪着真好。"
            "3" -> "我想听你说更多。"
            else -> "我记下了。"
        }
        return "$opening${role.str("aiName")}想了想：作为${role.str("persona")}的人，$tone"
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
}
