// Part of the stand-in backend (StubBackend): the chats with several roles, each room keeping its
// messages: a scene's chat, a created scene's group room and a story's room, with the stories' parts
// in stub-seed/scenechat.json. Replies are composed as the single chat composes them (ChatRoutes).
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A user has `freeTurns` messages a day over these rooms and `turnsPerUnlock` more for each ad unlock
 * record of scene continue_double, continue_triple or continue_chat up to `unlocksPerDay`, then of
 * continue_renew up to `renewsPerDay`. Past them a message is refused, unless the user is a member:
 * 610 while an ad may unlock more, 611 while a renewal may, 613 after.
 */
class SceneChatRoutes(private val b: StubBackend) : Routes {

    /** A room of [roleIds]; a message's roleId is the role that said it, 0 for the user's. */
    class Room(val userId: Long, val title: String, val roleIds: List<Int>) {
        val messages = ArrayList<StubBackend.Message>()
    }

    private val cfg = seedFile("scenechat")
    /** Rooms by "scene-…" chat id, "multi/<roomId>" or "story/<roomId>". */
    private val rooms = HashMap<String, Room>()
    /** The roles chosen for a story's parts, by "userId/storyId". */
    private val casts = HashMap<String, List<Int>>()
    private var nextId = 1L

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? {
        val story = path.startsWith("content/storyChat") || path.startsWith("content/vest/storyChat")
        return when (path) {
            "content/aiChat/add" -> {
                val ids = body.str("aiId").orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
                if (ids.isEmpty() || ids.any { b.role(it) == null }) return b.fail(400, "roles required")
                val id = "scene-${user.id}-${body.str("sceneId")}-${ids.joinToString("_")}"
                rooms.getOrPut(id) { Room(user.id, "", ids) }
                b.ok(JsonObject().apply { addProperty("chatId", id); add("roles", roles(ids)) })
            }
            "aiChatConsumptionRecord/getAiHistoryInfo" -> find(user, body.str("chatId"), false)?.let { room ->
                b.ok(JsonObject().apply {
                    add("records", room.messages.takeLast(body["pageSize"]?.asInt ?: 20).array { m ->
                        json(m).apply { addProperty("role", if (m.fromUser) "user" else "assistant") }
                    })
                })
            }
            "ai/vest/chat/completions" -> find(user, body.str("chatId"), false)?.let { completions(user, it, body) }
            "content/multiChat/room", "content/storyChat/room" -> find(user, body.str("roomId"), story)?.let { room ->
                b.ok(JsonObject().apply { addProperty("title", room.title); add("roles", roles(room.roleIds)) })
            } ?: b.fail(404, "room not found")
            "content/multiChat/history", "content/storyChat/history" -> find(user, body.str("roomId"), story)?.let { room ->
                b.ok(room.messages.takeLast(body["limit"]?.asInt ?: 20).array { json(it) })
            } ?: b.fail(404, "room not found")
            "content/vest/multiChat/send", "content/vest/storyChat/send" -> find(user, body.str("roomId"), story)?.let { send(user, it, body) }
                ?: b.fail(404, "room not found")
            "content/multiChat/inspireReplies", "content/storyChat/inspireReplies" ->
                find(user, body.str("roomId"), story)?.let { b.ok(inspire(it).array { s -> com.google.gson.JsonPrimitive(s) }) }
                    ?: b.fail(404, "room not found")
            "content/story/detail" -> storyOf(body)?.let { (s, plot) ->
                b.ok(JsonObject().apply {
                    add("title", s["title"]); add("intro", plot["intro"]); add("parts", plot["parts"])
                    add("roles", roles(b.roles.filter { it["ownerId"] == null || it["ownerId"].asLong == user.id }.map { it["id"].asInt }))
                })
            } ?: b.fail(404, "story not found")
            "content/story/selectRoles" -> storyOf(body)?.let { (s, plot) ->
                val ids = body["selectedRoleIds"]?.asJsonArray?.map { it.asString.toIntOrNull() }.orEmpty()
                when {
                    body.str("groupId").isNullOrBlank() -> b.fail(400, "groupId required")
                    ids.size != plot["parts"].asJsonArray.size() || ids.any { b.role(it) == null } || ids.toSet().size < ids.size ->
                        b.fail(400, "请为每个角色选择扮演者")
                    else -> {
                        casts["${user.id}/${s["storyId"].asInt}"] = ids.map { it!! }
                        b.ok(true)
                    }
                }
            } ?: b.fail(404, "story not found")
            "content/story/enter" -> storyOf(body)?.let { (s, _) ->
                val key = "${user.id}/${s["storyId"].asInt}"
                val cast = casts[key] ?: return b.fail(400, "请先选择角色")
                val roomId = b.square.storyRooms.getOrPut(key) { 701 + rooms.keys.count { it.startsWith("story/") } }
                rooms.getOrPut("story/$roomId") { Room(user.id, s.str("title")!!, cast) }
                b.ok(JsonObject().apply { addProperty("roomId", roomId) })
            } ?: b.fail(404, "story not found")
            else -> null
        }
    }

    /** The user's room [id]; a created scene's room is opened on first use. */
    private fun find(user: StubBackend.User, id: String?, story: Boolean): Room? {
        val key = when {
            id.isNullOrEmpty() -> return null
            id.startsWith("scene-") -> id
            story -> "story/$id"
            else -> "multi/$id"
        }
        if (key !in rooms) b.square.customScenes.firstOrNull { "multi/${it.roomId}" == key && it.userId == user.id }
            ?.let { rooms[key] = Room(user.id, it.desc, it.roleIds) }
        return rooms[key]?.takeIf { it.userId == user.id }
    }

    private fun storyOf(body: JsonObject): Pair<JsonObject, JsonObject>? {
        val id = body.str("storyId") ?: return null
        val s = b.square.stories.firstOrNull { it["storyId"].asString == id } ?: return null
        return s to (cfg["stories"].asJsonObject[id]?.asJsonObject ?: return null)
    }

    private fun roles(ids: List<Int>) = ids.mapNotNull { b.role(it) }.array { r ->
        JsonObject().apply { add("id", r["id"]); add("aiName", r["aiName"]); addProperty("avatar", b.imageUrl(r.str("avatar")!!)) }
    }

    private fun json(m: StubBackend.Message) = JsonObject().apply {
        addProperty("id", m.id.toString())
        if (!m.fromUser) addProperty("aiId", m.roleId)
        addProperty("content", m.content)
    }

    private fun add(room: Room, roleId: Int, text: String) =
        StubBackend.Message(nextId++, roleId, roleId == 0, text).also { room.messages += it }

    private fun reply(user: StubBackend.User, roleId: Int, text: String) =
        b.chat.compose(b.role(roleId)!!, text, null, b.chat.callName(user, roleId), b.dress.persona(user, roleId))

    private fun day(time: Long) = SimpleDateFormat("yyyyMMdd").format(Date(time))

    /** Null when one more message may be sent today, else the refusal's code. */
    private fun allow(user: StubBackend.User): Int? {
        val today = day(System.currentTimeMillis())
        val sent = rooms.values.filter { it.userId == user.id }.sumOf { r -> r.messages.count { it.fromUser && day(it.time) == today } }
        val scenes = b.unlock.unlockDetails.filter { it.token == user.token }.map { it.body.str("unlockScene") }
        val unlocked = scenes.count { it in listOf("continue_double", "continue_triple", "continue_chat") }.coerceAtMost(cfg["unlocksPerDay"].asInt)
        val renewed = scenes.count { it == "continue_renew" }.coerceAtMost(cfg["renewsPerDay"].asInt)
        if (b.isMember(user) || sent < cfg["freeTurns"].asInt + (unlocked + renewed) * cfg["turnsPerUnlock"].asInt) return null
        return if (unlocked < cfg["unlocksPerDay"].asInt) 610 else if (renewed < cfg["renewsPerDay"].asInt) 611 else 613
    }

    private fun refused(code: Int) = b.fail(code, if (code == 613) "今日聊天次数已用尽" else "免费聊天次数已用完")

    /**
     * One role's streamed reply to the user's last message. A request whose recordId names a reply of
     * the room answers the same turn, so the message is kept (and counted) only once.
     */
    private fun completions(user: StubBackend.User, room: Room, body: JsonObject): MockResponse {
        val roleId = body.str("aiAdConfigId")?.toIntOrNull()?.takeIf { it in room.roleIds } ?: return b.fail(404, "role not in scene")
        val text = body["messages"]?.asJsonArray?.lastOrNull { it.asJsonObject.str("role") == "user" }?.asJsonObject?.str("content")?.trim()
        if (text.isNullOrEmpty()) return b.fail(400, "message required")
        if (room.messages.none { it.id.toString() == body.str("recordId") }) {
            allow(user)?.let { return refused(it) }
            add(room, 0, text)
        }
        val answer = add(room, roleId, reply(user, roleId, text))
        return b.chat.stream(answer.content, answer.id.toString(), body.str("chatId")!!)
    }

    /** The message and every role's reply to it, or only the target role's. */
    private fun send(user: StubBackend.User, room: Room, body: JsonObject): MockResponse {
        val text = body.str("content")?.trim()
        if (text.isNullOrEmpty()) return b.fail(400, "message required")
        allow(user)?.let { return refused(it) }
        add(room, 0, text)
        val target = body["targetRoleId"]?.takeUnless { it.isJsonNull }?.asInt
        return b.ok(JsonObject().apply {
            add("replies", room.roleIds.filter { target == null || it == target }.array { json(add(room, it, reply(user, it, text))) })
        })
    }

    /** Three suggestions taking up the room's last message. */
    private fun inspire(room: Room): List<String> {
        val last = room.messages.lastOrNull() ?: return listOf("大家好！", "今天聊点什么？", "${room.title}，开始吧")
        if (last.fromUser) return listOf("${last.content}，你们怎么看？", "还有谁想说说？", "换个说法：${last.content}")
        val name = b.role(last.roleId)?.str("aiName")
        val gist = last.content.take(12)
        return listOf("$name，你说的“$gist…”是什么意思？", "我同意$name！", "$name，然后呢？")
    }


    private fun <T> List<T>.array(json: (T) -> com.google.gson.JsonElement) = JsonArray().also { a -> forEach { a.add(json(it)) } }
}
