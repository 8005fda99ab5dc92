// Part of the stand-in backend (StubBackend): the V5 unlock of paid entries by ad or coins, and the
// ad unlock records, seeded from stub-seed/unlock.json.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID

/**
 * Each unlock point costs its seeded ads or coins (no coin option at cost 0); a permanent point stays unlocked for that
 * resource, so the next unlock of it is free. Coins come off the user's balance.
 */
class UnlockRoutes(private val b: StubBackend) : Routes {

    /** One completed unlock. */
    class Unlock(val userId: Long, val code: String, val resourceId: String, val method: String, val operationId: String)

    private val points = seedFile("unlock")["points"].asJsonObject
    private val done = ArrayList<Unlock>()
    private val details = ArrayList<StubBackend.Record>()
    private val spent = HashSet<String>()

    val unlocks: List<Unlock> get() = synchronized(b) { done.toList() }
    /** The ad unlock records (content/aiAdUnlockDetail/add) as received. */
    val unlockDetails: List<StubBackend.Record> get() = synchronized(b) { details.toList() }

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = when (path) {
        "v5/unlock/options" -> point(body)?.let { p -> b.ok(options(user, body, p)) } ?: unknown()
        "v5/unlock/complete" -> point(body)?.let { p -> complete(user, body, p) } ?: unknown()
        "content/aiAdUnlockDetail/add" -> b.recorded(details, user.token, body, true)
        "content/aiAdUnlockDetail/isUnlocked" -> b.ok(details.any { it.token == user.token && it.body.str("aiAdConfigId") == body.str("aiAdConfigId") })
        else -> null
    }

    private fun unknown() = b.fail(400, "unknown unlock point")

    /** Uses up the user's unlock of [code] named by the body's operationId; false when there is none left. */
    fun spend(user: StubBackend.User, body: JsonObject, code: String): Boolean {
        val op = body.str("operationId") ?: return false
        return op !in spent && unlocks.any { it.userId == user.id && it.code == code && it.operationId == op } && spent.add(op)
    }

    private fun point(body: JsonObject) = body.str("businessCode")?.let { points[it]?.asJsonObject }


    private fun free(user: StubBackend.User, body: JsonObject, p: JsonObject) = p["permanent"]?.asBoolean == true &&
        done.any { it.userId == user.id && it.code == body.str("businessCode") && it.resourceId == body.str("resourceId") }

    private fun options(user: StubBackend.User, body: JsonObject, p: JsonObject) = JsonArray().apply {
        fun option(method: String, enabled: Boolean, fill: JsonObject.() -> Unit) =
            add(JsonObject().apply { addProperty("method", method); addProperty("enabled", enabled); fill() })
        if (free(user, body, p)) return@apply option("FREE", true) {}
        option("AD", true) { add("adCount", p["adCount"]) }
        val cost = p["coinCost"].asInt
        if (cost > 0) option("COIN", user.coins >= cost) {
            addProperty("coinCost", cost)
            if (user.coins < cost) addProperty("disabledReasonCode", "COIN_NOT_ENOUGH")
        }
    }

    private fun complete(user: StubBackend.User, body: JsonObject, p: JsonObject): MockResponse {
        val code = body.str("businessCode")!!
        val resourceId = body.str("resourceId") ?: ""
        val method = body.str("method")
        when (method) {
            "FREE" -> if (!free(user, body, p)) return b.fail(403, "not free")
            "AD" -> if (body.str("adGroupId").isNullOrBlank()) return b.fail(400, "adGroupId required")
            "COIN" -> if (!b.debit(user, p["coinCost"].asInt, "解锁 $code")) return b.fail(609, "心动币不足")
            else -> return b.fail(400, "unknown method")
        }
        val unlock = Unlock(user.id, code, resourceId, method, "op-" + UUID.randomUUID())
        done += unlock
        return b.ok(JsonObject().apply {
            addProperty("operationId", unlock.operationId)
            addProperty("resourceId", resourceId)
        })
    }
}
