// Part of the stand-in backend (StubBackend): the home screens' role lists, rankings, harem joins,
// version offers and the new user's task, seeded from stub-seed/home.json.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Role lists come from the seeded roles, the most loved first (intimacy summed over all users);
 * gender 0 lists every role. A harem join or expansion spends one unlock of its point. A role's
 * intimacy ranking orders the users by their intimacy with it.
 */
class HomeRoutes(private val b: StubBackend) : Routes {

    private val seed = seedFile("home")
    private val clicks = ArrayList<StubBackend.Record>()
    private var release: JsonObject? = null
    private val closed = HashSet<Long>()
    private val tasksDone = HashSet<Long>()

    /** Offers a new version to every user; only a forced one comes back after its close. */
    fun publish(force: Boolean) = synchronized(b) {
        val id = (release?.get("tksyVersionUpdateSubChannelId")?.asInt ?: 0) + 1
        release = JsonObject().apply {
            addProperty("tksyVersionUpdateSubChannelId", id)
            addProperty("content", "发现新版本 1.$id")
            addProperty("apkPath", b.imageUrl("").substringBefore("/img/") + "/apk/count-$id.apk")
            addProperty("isForceUpdate", force)
        }
        closed.clear()
    }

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
            !b.unlock.spend(user, body, "AI_V5_HAREM_ENTER_PALACE_UNLOCK") -> b.fail(403, "unlock required")
            user.harem.size >= user.haremPalaces -> b.fail(409, "palace full")
            else -> b.ok(user.harem.add(body["aiId"].asInt))
        }
        "ai/harem/expand" -> if (!b.unlock.spend(user, body, "AI_V5_HAREM_EXPAND_UNLOCK")) b.fail(403, "unlock required") else {
            user.haremPalaces++
            b.ok(JsonObject().apply { addProperty("palaces", user.haremPalaces); addProperty("used", user.harem.size) })
        }
        "system/versionUpdate/get" -> b.ok(release?.takeIf { it["isForceUpdate"].asBoolean || user.id !in closed })
        "system/versionUpdate/close" -> b.ok(closed.add(user.id))
        "v5/task/newUser" -> b.ok(seed["newUserTask"].asJsonObject.deepCopy().apply {
            addProperty("taskStatus", if (user.id in tasksDone) "2" else "0")
        })
        "v5/task/adCompletion" -> if (!tasksDone.add(user.id)) b.fail(409, "task done") else {
            val reward = seed["newUserTask"].asJsonObject["rewardCoin"].asInt
            b.credit(user, reward, "新手任务")
            b.ok(reward)
        }
        "content/aiAdConfig/celebrityHall" -> b.ok(JsonObject().apply {
            val name = body["aiName"]?.asString.orEmpty()
            val roles = page(body).filter { it["aiName"].asString.contains(name) }
            add("records", roles.map { r ->
                JsonObject().apply { add("id", r["id"]); add("aiName", r["aiName"]); add("gender", r["gender"]); addProperty("avatar", b.imageUrl(r["avatar"].asString)) }
            }.toJsonArray())
        })
        "content/aiAdConfig/ranking" -> b.ok(ranking(user, body["aiId"].asInt))
        "user/info/update" -> body["nickname"]?.asString?.takeIf { it.isNotBlank() }
            ?.let { user.nickname = it; b.ok(true) } ?: b.fail(400, "nickname required")
        else -> null
    }

    /** The users who love role [aiId], most first, with the asking user's place ("0" when unranked). */
    private fun ranking(user: StubBackend.User, aiId: Int): JsonObject {
        val ranked = b.users.filter { (it.intimacy[aiId] ?: 0) > 0 }.sortedByDescending { it.intimacy[aiId] }
        return JsonObject().apply {
            addProperty("myRankNo", (ranked.indexOf(user) + 1).toString())
            addProperty("myIntimacyValue", (user.intimacy[aiId] ?: 0).toString())
            add("topList", ranked.mapIndexed { i, u ->
                JsonObject().apply {
                    addProperty("rankNo", i + 1); addProperty("userId", u.id.toString())
                    addProperty("nickname", u.nickname); addProperty("intimacyValue", u.intimacy[aiId])
                }
            }.toJsonArray())
        }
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
