// Part of the stand-in backend (StubBackend): the single chat. The language model can't be had, so
// a reply is composed from the role's persona and the user's message and streamed as the app reads it.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.sin

/**
 * Each user has `freeChats` (stub-seed/chat.json) messages a day and `chatsPerUnlock` more for each
 * ad unlock record of the chat (UnlockRoutes keeps them): scene continue_chat up to `unlocksPerDay`,
 * then continue_renew up to `renewsPerDay`, then continue_vip_trial up to `vipTrialsPerDay`. Past
 * them a message costs `chatCoinCost` coins in the coin mode (vest mode 2), is free for a member, and
 * is refused otherwise: code 610 while continue_chat may unlock more, 611 while a renewal may, 612
 * while a trial may, 613 after.
 */
class ChatRoutes(private val backend: StubBackend) : Routes {

    private val cfg = seedFile("chat")
    private val modes = HashMap<Pair<Long, Int>, Int>()
    /** Roles whose lover model (2) the user has paid for. */
    private val paidModes = HashSet<Pair<Long, Int>>()
    private val outfits = HashMap<Pair<Long, Int>, Int>()
    private val transfers = HashMap<Long, Pair<Double, String>>()
    private val callNames = HashMap<Pair<Long, Int>, String>()

    /** The chat model saved for [roleId], 1 until one is saved. */
    fun chatMode(user: StubBackend.User, roleId: Int) = modes[user.id to roleId] ?: 1

    /** What the role calls the user, if set. */
    fun callName(user: StubBackend.User, roleId: Int) = callNames[user.id to roleId]

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = with(backend) {
        when {
            path.startsWith("content/aiAdConfig/") -> {
                val role = role(path.substringAfterLast('/').toIntOrNull()) ?: return fail(404, "role not found")
                ok(details(role, user))
            }
            path == "aiChatConsumptionRecord/getAiHistoryInfo" -> history(user, body.str("aiAdConfigId"), body)
            path == "ai/chat/single/history" -> history(user, body.str("aiId"), body)
            path == "ai/vest/chat/completions" -> completions(user, body)
            path == "v5/vest/chat/single/completions" -> single(user, body)
            path == "ai/chat/tts" -> ok(JsonObject().apply {
                addProperty("fileUrl", "http://127.0.0.1:${request.requestUrl!!.port}/tts/${150 * (body.str("content")?.length ?: 0) + 200}.wav")
            })
            path == "content/aiRanking/exclusiveCallName/save" -> {
                val name = body.str("callName")?.trim()
                if (name.isNullOrEmpty()) return fail(400, "callName required")
                callNames[user.id to (body.str("aiAdConfigId")?.toIntOrNull() ?: return fail(400, "aiAdConfigId required"))] = name
                ok(true)
            }
            path == "content/aiIntimacy/add" -> {
                val id = body.str("aiAdConfigId")?.toIntOrNull() ?: return fail(400, "aiAdConfigId required")
                ok(JsonObject().apply {
                    addProperty("intimacyAdd", cfg["adIntimacy"].asInt)
                    addProperty("intimacyAfter", raise(user, id, cfg["adIntimacy"].asInt))
                })
            }
            path == "content/intimacy/boostByAd" -> {
                if (body.str("groupId").isNullOrBlank()) return fail(400, "groupId required")
                raise(user, body["aiId"].asInt, cfg["adIntimacy"].asInt)
                ok(JsonObject())
            }
            path == "content/chatMode/get" -> ok(JsonObject().apply { addProperty("chatMode", chatMode(user, body["aiId"].asInt)) })
            path == "content/chatMode/save" -> modeSave(user, body["aiId"].asInt, body["chatMode"].asInt)
            path == "v5/loveRecord/generate" -> loveRecord(user, body.str("aiId")?.toIntOrNull())
            path == "v5/privateAlbum/list" -> ok(JsonArray().apply { albums(user, body["aiId"].asInt).forEach { add(it) } })
            path == "content/dressChange/save" -> {
                val roleId = body["aiId"].asInt
                val album = albums(user, roleId).firstOrNull { it["id"].asInt == body["albumId"]?.asInt }
                if (album == null || !album["unlocked"].asBoolean) return fail(403, "outfit locked")
                outfits[user.id to roleId] = album["id"].asInt
                ok(true)
            }
            else -> null
        }
    }

    private fun StubBackend.details(role: JsonObject, user: StubBackend.User) = JsonObject().apply {
        val id = role["id"].asInt
        addProperty("id", id)
        add("aiName", role["aiName"])
        add("gender", role["gender"])
        addProperty("avatar", imageUrl(role.str("avatar")!!))
        addProperty("bigImage", outfits[user.id to id]?.let { imageUrl("album/${id}_$it") } ?: imageUrl(role.str("bigImage")!!))
        addProperty("intimacyValue", user.intimacy[id] ?: 0)
    }

    /** Model 3 is for members; model 2 costs `modelCoinCost` coins the first time for a role. */
    private fun StubBackend.modeSave(user: StubBackend.User, roleId: Int, mode: Int): MockResponse {
        val key = user.id to roleId
        if (mode == 3 && !isMember(user)) return fail(403, "会员专享")
        if (mode == 2 && key !in paidModes) {
            if (!debit(user, cfg["modelCoinCost"].asInt, "解锁恋人模式")) return fail(609, "心动币不足")
            paidModes += key
        }
        modes[key] = mode
        return ok(JsonObject().apply { addProperty("chatMode", mode) })
    }

    /** Four pictures a role; each needs `albumIntimacyStep` more intimacy than the one before. */
    private fun StubBackend.albums(user: StubBackend.User, roleId: Int) = (0 until 4).map { i ->
        JsonObject().apply {
            addProperty("id", i + 1)
            addProperty("imageUrl", imageUrl("album/${roleId}_${i + 1}"))
            addProperty("unlocked", (user.intimacy[roleId] ?: 0) >= i * cfg["albumIntimacyStep"].asInt)
        }
    }

    /** The record is worked out from the chat so far: its days, messages and intimacy. */
    private fun StubBackend.loveRecord(user: StubBackend.User, roleId: Int?): MockResponse {
        val role = role(roleId) ?: return fail(404, "role not found")
        val chat = messages(user, roleId)
        val days = chat.map { today(it.time) }.distinct().size.coerceAtLeast(1)
        val intimacy = user.intimacy[roleId] ?: 0
        val mine = chat.count { it.fromUser }
        return ok(JsonObject().apply {
            addProperty("title", "${role.str("aiName")}与你的恋爱记录")
            addProperty("summary", "相识${days}天，聊了${chat.size}句，亲密度$intimacy")
            add("images", JsonArray().apply { albums(user, roleId!!).filter { it["unlocked"].asBoolean }.forEach { add(it["imageUrl"]) } })
            add("indexes", JsonArray().apply {
                listOf("甜蜜指数" to 10 + intimacy * 2, "默契指数" to 20 + mine * 5, "陪伴指数" to days * 10 + chat.size).forEach { (label, value) ->
                    add(JsonObject().apply { addProperty("label", label); addProperty("percent", value.coerceAtMost(100)) })
                }
            })
        })
    }

    private fun messages(user: StubBackend.User, roleId: Int?) = user.messages.filter { it.roleId == roleId }

    /** Page [pageNum] (1 is the latest) of the chat with the role, oldest first. */
    private fun StubBackend.history(user: StubBackend.User, roleId: String?, body: JsonObject): MockResponse {
        val all = messages(user, roleId?.toIntOrNull())
        val size = body["pageSize"]?.asInt ?: 20
        val end = (all.size - ((body["pageNum"]?.asInt ?: 1) - 1) * size).coerceAtLeast(0)
        val records = JsonArray()
        all.subList((end - size).coerceAtLeast(0), end).forEach { records.add(record(it)) }
        return ok(JsonObject().apply { add("records", records) })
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
        val records = unlock.unlockDetails.filter { it.token == user.token }.map { it.body.str("unlockScene") }
        val unlocked = records.count { it == "continue_chat" }.coerceAtMost(cfg["unlocksPerDay"].asInt)
        val renewed = records.count { it == "continue_renew" }.coerceAtMost(cfg["renewsPerDay"].asInt)
        val trials = records.count { it == "continue_vip_trial" }.coerceAtMost(cfg["vipTrialsPerDay"].asInt)
        if (sent < cfg["freeChats"].asInt + (unlocked + renewed + trials) * cfg["chatsPerUnlock"].asInt || isMember(user)) return null
        if (vestMode == "2" && debit(user, seed["chatMode"].asJsonObject["chatCoinCost"].asInt, "聊天消耗")) return null
        return when {
            unlocked < cfg["unlocksPerDay"].asInt -> 610
            renewed < cfg["renewsPerDay"].asInt -> 611
            trials < cfg["vipTrialsPerDay"].asInt -> 612
            else -> 613
        }
    }

    /** A text or a coin transfer (message type 2) to the role, answered at once. */
    private fun StubBackend.single(user: StubBackend.User, body: JsonObject): MockResponse {
        val roleId = body["roleId"]?.asInt
        val role = role(roleId) ?: return fail(404, "role not found")
        val transfer = body["messageType"]?.asInt == 2
        val amount = body["transferAmount"]?.asDouble ?: 0.0
        val remark = body.str("transferRemark").orEmpty()
        val text = if (transfer) remark.ifEmpty { "转账" } else body.str("text")?.trim().orEmpty()
        if (transfer && (amount <= 0 || !debit(user, amount.toInt(), "转账给${role.str("aiName")}"))) return fail(609, "心动币不足")
        if (!transfer && text.isEmpty()) return fail(400, "message required")
        val mine = addMessage(user, roleId!!, true, text)
        if (transfer) transfers[mine.id] = amount to remark
        val reply = if (transfer) "收到你的${amount.toInt()}心动币" + (if (remark.isEmpty()) "，" else "和“$remark”，") +
            "${role.str("aiName")}好开心！" else compose(role, text, modes[user.id to roleId]?.toString(), callNames[user.id to roleId], dress.persona(user, roleId))
        val answer = addMessage(user, roleId, false, reply)
        return ok(JsonObject().apply {
            addProperty("recordId", answer.id.toString())
            addProperty("content", reply)
        })
    }

    /** A tone whose length follows the text: [path] is `tts/<milliseconds>.wav`. */
    fun sound(path: String): MockResponse {
        val ms = path.substringAfter("tts/").substringBefore(".wav").toIntOrNull() ?: return MockResponse().setResponseCode(404)
        val rate = 8000
        val samples = rate * ms / 1000
        val out = ByteArrayOutputStream()
        fun int(v: Int, bytes: Int) = repeat(bytes) { out.write(v shr (8 * it) and 255) }
        out.write("RIFF".toByteArray()); int(36 + samples, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate, 4); int(1, 2); int(8, 2)
        out.write("data".toByteArray()); int(samples, 4)
        repeat(samples) { out.write((128 + 60 * sin(2 * Math.PI * 440 * it / rate)).toInt()) }
        return MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(out.toByteArray()))
    }

    private fun StubBackend.completions(user: StubBackend.User, body: JsonObject): MockResponse {
        val roleId = body.str("aiAdConfigId")?.toIntOrNull()
        val role = role(roleId) ?: return fail(404, "role not found")
        val text = body["messages"]?.asJsonArray?.lastOrNull { it.asJsonObject.str("role") == "user" }
            ?.asJsonObject?.str("content")?.trim()
        if (text.isNullOrEmpty()) return fail(400, "message required")
        allow(user, body.str("chatScene"))?.let { return fail(it, if (it == 613) "今日聊天次数已用尽" else "免费聊天次数已用完") }
        addMessage(user, roleId!!, true, text)
        val reply = compose(role, text, body.str("model"), callNames[user.id to roleId], dress.persona(user, roleId))
        val answer = addMessage(user, roleId, false, reply)
        raise(user, roleId, cfg["intimacyPerChat"].asInt)
        return stream(reply, answer.id.toString(), "chat-${user.id}-$roleId")
    }

    /** [reply] as server-sent events of a few characters each, as the app reads a streamed reply. */
    internal fun stream(reply: String, recordId: String, chatId: String): MockResponse {
        val stream = Buffer()
        reply.chunked(4).forEach { piece ->
            val event = JsonObject().apply {
                addProperty("content", piece)
                addProperty("recordId", recordId)
                addProperty("chatId", chatId)
            }
            stream.writeUtf8("data: $event\n\n")
        }
        stream.writeUtf8("data: [DONE]\n\n")
        return MockResponse().setHeader("Content-Type", "text/event-stream").setChunkedBody(stream, 64)
            .throttleBody(64, 20, TimeUnit.MILLISECONDS)
    }

    /**
     * The role answers in its persona, taking up what the user said and calling the user [callName]
     * if one is set, and minding the [persona] the user set for the chat; a closer chat model warms the tone.
     */
    internal fun compose(role: JsonObject, message: String, model: String?, callName: String?, persona: String?): String {
        val asked = message.endsWith("?") || message.endsWith("？") || message.endsWith("吗")
        val opening = if (asked) "你问“$message”，" else "你说“$message”，"
        val tone = when (model) {
            "2" -> "有你陪着真好。"
            "3" -> "我想听你说更多。"
            else -> "我记下了。"
        }
        return (callName?.let { "$it，" } ?: "") + "$opening${role.str("aiName")}想了想：作为${role.str("persona")}的人，$tone" +
            (persona?.let { "你是$it，我记得。" } ?: "")
    }

}
