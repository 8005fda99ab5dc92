// Part of the stand-in backend (StubBackend): the home screens' role lists, rankings and harem joins.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Role lists come from the seeded roles, the most loved first (intimacy summed over all users);
 * gender 0 lists every role. A harem join or expansion spends one unlock of its point.
 */
class HomeRoutes(private val b: StubBackend) : Routes {

    private val clicks = ArrayList<StubBackend.Record>()
    private val spent = HashSet<String>()

    /** The card click stats as received. */
    val clickStats: List<StubBackend.Record> get() = synchronized(b) { clicks.toList() }

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = when (path) {
        "content/recommend/all" -> b.ok(JsonObject().apply {
            add("records", page(body).map { r ->
                JsonObject().apply {
                    add("aiId", r["id"]); add("aiName", r["aiName"])
                    addProperty("avatar", b.imageUrl(r["avatar"].asString))
                    addProperty("inHarem", r["id"].asInt in user.harem)
                }
            }.toJsonArray())
        })
        "content/aiAdConfig/page" -> b.ok(JsonObject().apply {
            add("records", page(body).map { r ->
                JsonObject().apply { add("id", r["id"]); addProperty("bigImage", b.imageUrl(r["bigImage"].asString)) }
            }.toJsonArray())
        })
        "content/aiAdClickStat/add" -> b.recorded(clicks, user.token, body, true)
        "content/harem/checkJoin" -> b.ok(JsonObject().apply {
            val joined = body["aiId"].asInt in user.harem
            addProperty("alreadyJoined", joined)
            addProperty("needExpand", !joined && user.harem.size >= user.haremPalaces)
        })
        "ai/harem/join" -> when {
            !spend(user, body, "AI_V5_HAREM_ENTER_PALACE_UNLOCK") -> b.fail(403, "unlock required")
            user.harem.size >= user.haremPalaces -> b.fail(409, "palace full")
            else -> b.ok(user.harem.add(body["aiId"].asInt))
        }
        "ai/harem/expand" -> if (!spend(user, body, "AI_V5_HAREM_EXPAND_UNLOCK")) b.fail(403, "unlock required") else {
            user.haremPalaces++
            b.ok(JsonObject().apply { addProperty("palaces", user.haremPalaces); addProperty("used", user.harem.size) })
        }
        else -> null
    }

    /** Uses up the user's unlock of [code] named by the body's operationId; false when there is none left. */
    private fun spend(user: StubBackend.User, body: JsonObject, code: String): Boolean {
        val op = body["operationId"]?.asString ?: return false
        return op !in spent && b.unlock.unlocks.any { it.userId == user.id && it.code == code && it.operationId == op } && spent.add(op)
    }

    private fun page(body: JsonObject): List<JsonObject> {
        val gender = body["gender"]?.asInt ?: 0
        val size = body["size"]?.asInt ?: 10
        val from = ((body["current"]?.asInt ?: 1) - 1) * size
        return b.roles.filter { gender == 0 || it["gender"].asInt == gender }
            .sortedByDescending { r -> b.users.sumOf { it.intimacy[r["id"].asInt] ?: 0 } }
            .drop(from).take(size)
    }

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { a -> forEach(a::add) }
}
