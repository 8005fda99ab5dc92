// Part of the stand-in backend (StubBackend): the message tab's chat list, the chat records and the
// roles' moments.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A chat is the user's messages with one role; the pages list the chats by their last message, the
 * latest first. A role's moments (stub-seed/message.json) stay hidden until the user unlocks them by
 * an ad or is a member; a chatted role's moments are unread until the user opens them.
 */
class MessageRoutes(private val b: StubBackend) : Routes {

    private val moments = seedFile("message")["moments"].asJsonObject
    private val unlocked = HashSet<Pair<Long, Int>>()
    private val seen = HashSet<Pair<Long, Int>>()

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = when (path) {
        "v5/message/page" -> page(user, body, "aiId").apply {
            addProperty("hasMomentUnread", chats(user).any { (id, _) -> moments.has("$id") && (user.id to id) !in seen })
        }.let { b.ok(it) }
        "aiChatConsumptionRecord/lastMessage/page" -> b.ok(page(user, body, "aid"))
        "content/moments/get" -> {
            val id = body["aiId"].asInt
            val role = b.role(id) ?: return b.fail(404, "role not found")
            val texts = moments[id.toString()]?.asJsonArray?.map { it.asString }.orEmpty()
            val open = (user.id to id) in unlocked || b.isMember(user)
            seen += user.id to id
            b.ok(JsonObject().apply {
                addProperty("aiId", id); add("aiName", role["aiName"])
                addProperty("avatar", b.imageUrl(role["avatar"].asString))
                addProperty("unlocked", open); addProperty("count", texts.size)
                add("moments", JsonArray().apply {
                    if (open) texts.forEachIndexed { i, t ->
                        add(JsonObject().apply {
                            addProperty("content", t)
                            addProperty("time", SimpleDateFormat("MM-dd").format(Date(System.currentTimeMillis() - i * 86_400_000L)))
                        })
                    }
                })
            })
        }
        "content/moments/unlock" -> if (body["groupId"]?.asString.isNullOrBlank()) b.fail(400, "groupId required")
            else { unlocked += user.id to body["aiId"].asInt; b.ok(true) }
        else -> null
    }

    /** Each chatted role with its last message, the latest first. */
    private fun chats(user: StubBackend.User) =
        user.messages.groupBy { it.roleId }.map { (id, list) -> id to list.last() }.sortedByDescending { it.second.id }

    private fun page(user: StubBackend.User, body: JsonObject, idKey: String): JsonObject {
        val all = chats(user)
        val size = body["pageSize"]?.asInt ?: 10
        val records = all.drop(((body["pageNum"]?.asInt ?: 1) - 1) * size).take(size).map { (id, m) ->
            val role = b.role(id)!!
            JsonObject().apply {
                addProperty(idKey, id); add("aiName", role["aiName"])
                addProperty("avatar", b.imageUrl(role["avatar"].asString))
                addProperty("content", m.content); addProperty("intimacyValue", user.intimacy[id] ?: 0)
                addProperty("time", SimpleDateFormat("HH:mm").format(Date(m.time)))
            }
        }
        return JsonObject().apply {
            addProperty("total", all.size)
            add("records", JsonArray().apply { records.forEach { add(it) } })
        }
    }
}
