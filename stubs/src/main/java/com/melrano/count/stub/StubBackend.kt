// Stand-in for the app's backend server: answers the app's endpoints from in-memory state seeded
// from stub-backend-seed.json, for the start command and the tests.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * The backend on 127.0.0.1. Answers are `{code, msg, data}` with code 200 on success; endpoints
 * of a user answer code 401 for a missing or unknown `token` header; unknown paths answer HTTP 404.
 */
class StubBackend private constructor(private val seed: JsonObject) {

    /** A user, created by the first login of its box id. */
    class User internal constructor(val id: Long, val boxId: String, val token: String, needForceGuide: Boolean) {
        val createTime: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        var needForceGuide = needForceGuide
            internal set
        var customRoleUnlocked = false
            internal set
        var guideShownToday = false
            internal set
        /** Body of the user's last guide submission. */
        var guide: JsonObject? = null
            internal set
        var appOpens = 0
            internal set
    }

    /** A request body as received, with the token it came with. */
    data class Record(val token: String?, val body: JsonObject)

    /** A seed-plan submission. */
    class SeedSubmission internal constructor(val id: Long, val token: String, val tierCode: String, val rewardCoin: Int) {
        var claimed = false
            internal set
    }

    private val server = MockWebServer()
    private val userList = ArrayList<User>()
    private val gateOverrides = HashMap<String, Boolean>()
    private val behaviors = ArrayList<Record>()
    private val ads = ArrayList<Record>()
    private val logs = ArrayList<Record>()
    private val feedbacks = ArrayList<Record>()
    private val guides = ArrayList<Record>()
    private val seeds = ArrayList<SeedSubmission>()
    private val photos = ArrayList<Record>()

    val users: List<User> @Synchronized get() = userList.toList()
    val behaviorEvents: List<Record> @Synchronized get() = behaviors.toList()
    val adEvents: List<Record> @Synchronized get() = ads.toList()
    val errorLogs: List<Record> @Synchronized get() = logs.toList()
    val feedback: List<Record> @Synchronized get() = feedbacks.toList()
    val guideSubmissions: List<Record> @Synchronized get() = guides.toList()
    val seedSubmissions: List<SeedSubmission> @Synchronized get() = seeds.toList()
    /** Photo-together requests, each body with the computed `imageUrl` added. */
    val photoResults: List<Record> @Synchronized get() = photos.toList()

    /**
     * Sets the home gate of the user with this token or box id; a box id not logged in yet gets it
     * at its first login.
     */
    @Synchronized
    fun setNeedForceGuide(boxIdOrToken: String, need: Boolean) {
        gateOverrides[boxIdOrToken] = need
        userList.filter { it.token == boxIdOrToken || it.boxId == boxIdOrToken }.forEach { it.needForceGuide = need }
    }

    fun shutdown() = server.shutdown()

    @Synchronized
    private fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath.orEmpty().removePrefix("/")
        if (path.startsWith("fonts/")) return font(path)
        val token = request.getHeader("token")?.takeIf { it.isNotEmpty() }
        val text = request.body.readUtf8()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val user = userList.firstOrNull { it.token == token }
        return when (path) {
            "system/config/all" -> ok(JsonObject().apply {
                add("sys", JsonObject().apply { add("ad", seed["adConfig"]) })
                add("advertisement", seed["frontAd"])
            })
            "system/unlockConfig/all" -> ok(seed["unlockConfigs"])
            "system/errorLogs/upload" -> recorded(logs, token, body, true)
            "system/feedback/submit" -> recorded(feedbacks, token, body, true)
            "behavior/add" -> recorded(behaviors, token, body, "evt-${behaviors.size + 1}")
            "behavior/ad/upload" -> recorded(ads, token, body, true)
            "user/login" -> login(body)
            "user/login/valid" -> ok((user != null).toString())
            "content/guide/hobbyTagsByGender" ->
                ok(body.str("gender")?.let { seed["hobbyTags"].asJsonObject[it] } ?: JsonArray())
            else -> if (path in USER_PATHS) {
                if (user == null) fail(401, "token invalid") else userCall(path, user, body)
            } else {
                MockResponse().setResponseCode(404)
            }
        }
    }

    private fun login(body: JsonObject): MockResponse {
        val boxId = body.str("boxId") ?: ""
        if (boxId.isBlank()) return fail(400, "boxId required")
        val user = userList.firstOrNull { it.boxId == boxId } ?: User(
            userList.size + 1L, boxId, "tk-" + UUID.randomUUID(),
            gateOverrides[boxId] ?: seed["homeGate"].asJsonObject["needForceGuide"].asBoolean
        ).also { userList += it }
        return ok(JsonObject().apply {
            addProperty("token", user.token)
            addProperty("riskStatus", "0")
        })
    }

    private fun userCall(path: String, user: User, body: JsonObject): MockResponse = when (path) {
        "user/info" -> ok(JsonObject().apply {
            addProperty("id", user.id.toString())
            addProperty("uid", user.id.toString())
            addProperty("nickname", "用户${user.id}")
            addProperty("tierCode", "NORMAL")
            addProperty("member", false)
            addProperty("createTime", user.createTime)
            addProperty("riskStatus", "0")
        })
        "user/aiIntimacy" -> ok(JsonObject())
        "system/app/open" -> ok("rec-${user.id}-${++user.appOpens}")
        "system/photoTogether/generate" -> {
            val templateId = body.str("templateId") ?: return fail(400, "templateId required")
            val requestId = body.str("requestId") ?: UUID.randomUUID().toString()
            val url = "http://127.0.0.1:${server.port}/photo/$templateId/$requestId.png"
            photos += Record(user.token, body.deepCopy().apply { addProperty("imageUrl", url) })
            ok(JsonObject().apply { addProperty("imageUrl", url) })
        }
        "content/guide/submitV5" -> {
            user.guide = body
            guides += Record(user.token, body)
            ok(JsonObject().apply {
                add("gender", body["gender"])
                add("tagIds", body["tagIds"] ?: JsonArray())
                add("type", body["type"])
            })
        }
        "content/customRole/createPermission" ->
            ok(JsonObject().apply { addProperty("needUnlock", !user.customRoleUnlocked) })
        "content/customRole/unlock" -> {
            user.customRoleUnlocked = true
            ok(true)
        }
        "v5/vest/home-gate" -> ok(JsonObject().apply { addProperty("needForceGuide", user.needForceGuide) })
        "v5/vest/chat-mode/guide-shown" -> {
            user.guideShownToday = true
            chatMode(user)
        }
        "v5/vest/chat-mode" -> chatMode(user)
        "v5/vest/first-charge/display" -> ok(JsonObject().apply {
            addProperty("showEntry", true)
            addProperty("purchased", false)
            add("giftPackage", JsonObject().apply { add("memberPackageId", seed["firstChargePackageId"]) })
        })
        "v5/seed/home" -> ok(JsonObject().apply { add("tiers", seed["seedTiers"]) })
        "v5/seed/submission/mine" -> ok(JsonObject().apply {
            add("submissions", JsonArray().apply { seeds.filter { it.token == user.token }.forEach { add(it.json()) } })
        })
        "v5/seed/submission" -> {
            val tier = seed["seedTiers"].asJsonArray.map { it.asJsonObject }
                .firstOrNull { it.str("code") == body.str("selectedTierCode") }
            when {
                tier == null -> fail(400, "unknown tier")
                (body["evidenceImageUrls"]?.asJsonArray?.size() ?: 0) == 0 -> fail(400, "evidence required")
                else -> {
                    val s = SeedSubmission(seeds.size + 1L, user.token, tier.str("code")!!, tier["rewardCoin"].asInt)
                    seeds += s
                    ok(s.json())
                }
            }
        }
        "v5/seed/claim" -> {
            val s = seeds.firstOrNull { it.token == user.token && it.id.toString() == body.str("submissionId") }
            when {
                s == null -> fail(404, "submission not found")
                s.claimed -> fail(409, "already claimed")
                else -> {
                    s.claimed = true
                    ok(JsonObject().apply {
                        addProperty("submissionId", s.id)
                        addProperty("rewardCoin", s.rewardCoin)
                    })
                }
            }
        }
        else -> MockResponse().setResponseCode(404)
    }

    private fun chatMode(user: User) = ok(seed["chatMode"].asJsonObject.deepCopy().apply {
        addProperty("todayChatCount", 0)
        addProperty("guideShownToday", user.guideShownToday)
    })

    private fun SeedSubmission.json() = JsonObject().apply {
        addProperty("submissionId", id)
        addProperty("selectedTierCode", tierCode)
        addProperty("status", if (claimed) "CLAIMED" else "CLAIMABLE")
    }

    private fun font(path: String): MockResponse {
        val bytes = javaClass.getResourceAsStream("/$path")?.use { it.readBytes() }
            ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "font/otf").setBody(Buffer().write(bytes))
    }

    private fun recorded(list: MutableList<Record>, token: String?, body: JsonObject, data: Any): MockResponse {
        list += Record(token, body)
        return ok(data)
    }

    private fun ok(data: Any?) = answer(200, "success", data)

    private fun fail(code: Int, msg: String) = answer(code, msg, null)

    private fun answer(code: Int, msg: String, data: Any?): MockResponse {
        val json = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", msg)
            when (data) {
                is JsonElement -> add("data", data)
                is Boolean -> addProperty("data", data)
                is String -> addProperty("data", data)
            }
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString())
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    companion object {
        private val USER_PATHS = setOf(
            "user/info", "user/aiIntimacy", "system/app/open", "system/photoTogether/generate",
            "content/guide/submitV5", "content/customRole/createPermission", "content/customRole/unlock",
            "v5/vest/home-gate", "v5/vest/chat-mode", "v5/vest/chat-mode/guide-shown", "v5/vest/first-charge/display",
            "v5/seed/home", "v5/seed/submission/mine", "v5/seed/submission", "v5/seed/claim"
        )

        /** Starts the backend on 127.0.0.1:[port], seeded from stub-backend-seed.json. */
        fun start(port: Int): StubBackend {
            val text = StubBackend::class.java.getResourceAsStream("/stub-backend-seed.json")!!
                .use { it.readBytes().toString(Charsets.UTF_8) }
            val backend = StubBackend(JsonParser.parseString(text).asJsonObject)
            backend.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = backend.dispatch(request)
            }
            backend.server.start(InetAddress.getByName("127.0.0.1"), port)
            return backend
        }
    }
}
