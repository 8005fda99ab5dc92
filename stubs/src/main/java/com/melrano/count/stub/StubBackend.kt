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
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetAddress
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

/**
 * The backend on 127.0.0.1. Answers are `{code, msg, data}` with code 200 on success; every path
 * but the public ones answers code 401 for a missing or unknown `token` header; unknown paths of a
 * user answer HTTP 404. The screens' endpoints live in the [Routes] modules, which share the users'
 * state kept here: coins with their ledger, intimacy with each role, messages and orders.
 */
class StubBackend private constructor(internal val seed: JsonObject) {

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
        var coins = 0
            internal set
        /** Intimacy with each role, by role id. */
        val intimacy = HashMap<Int, Int>()
        val messages = ArrayList<Message>()
        val orders = ArrayList<Order>()
        val ledger = ArrayList<CoinFlow>()
        /** The roles in the user's harem and how many it holds. */
        val harem = LinkedHashSet<Int>()
        var haremPalaces = 1
            internal set
        var nickname: String? = null
            internal set
    }

    /** One chat message between the user and a role; [fromUser] tells the sender. */
    class Message(val id: Long, val roleId: Int, val fromUser: Boolean, val content: String, val time: Long = System.currentTimeMillis())

    /** A purchase of [title]; billing is not rebuilt, so only a test sets [paid]. */
    class Order(val id: String, val kind: String, val packageId: Long, val amount: String, val title: String = "", val time: Long = System.currentTimeMillis()) {
        var paid = false
    }

    /** One change of a user's coins; [amount] is negative for a debit. */
    class CoinFlow(val id: Long, val amount: Int, val reason: String, val balance: Int, val time: Long = System.currentTimeMillis())

    /** A request body as received, with the token it came with. */
    data class Record(val token: String?, val body: JsonObject)

    /** A seed-plan submission. */
    class SeedSubmission internal constructor(val id: Long, val token: String, val tierCode: String, val rewardCoin: Int) {
        var claimed = false
            internal set
    }

    private val server = MockWebServer()
    /**
     * The port, kept here: MockWebServer.port waits on the server's lock, which shutdown holds
     * while it waits for the answers in flight, so an answer that read it stalled the shutdown.
     */
    private var port = 0
    /** The V5 unlocks and ad unlock records. */
    val unlock = UnlockRoutes(this)
    /** The home screens: role lists, rankings, harem joins. */
    val home = HomeRoutes(this)
    /** The mine screens: profile, invites, tasks, frames, orders, banners, uploads. */
    val mine = MineRoutes(this)
    /** The square: plaza lists, multi-role scenes, stories, custom roles, search. */
    val square = SquareRoutes(this)
    /** The single chat. */
    val chat = ChatRoutes(this)
    /** The harem's palaces, games and sleep stories. */
    val harem = HaremRoutes(this)
    /** Persona masks, chat bubbles and identities. */
    val dress = DressRoutes(this)
    private val routes: List<Routes> = listOf(unlock, home, mine, square, harem, PayRoutes(this), SceneChatRoutes(this), chat, dress, MessageRoutes(this), RoleRoutes(this))
    private val userList = ArrayList<User>()
    private val gateOverrides = HashMap<String, Boolean>()
    private val behaviors = ArrayList<Record>()
    private val ads = ArrayList<Record>()
    private val logs = ArrayList<Record>()
    private val feedbacks = ArrayList<Record>()
    private val guides = ArrayList<Record>()
    internal val seeds = ArrayList<SeedSubmission>()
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

    /**
     * Stops serving. A connection still busy after MockWebServer's five seconds (a loaded machine)
     * is left to end on its own: the port is free again once the server socket closes.
     */
    fun shutdown() = try {
        server.shutdown()
    } catch (e: IOException) {
        System.err.println("StubBackend: ${e.message}")
    }

    /**
     * The seeded roles, each with id, aiName, gender, avatar, bigImage, persona, greeting and
     * tagIds, then the users' custom roles (with their ownerId).
     */
    internal val roles: List<JsonObject> get() = seed["roles"].asJsonArray.map { it.asJsonObject } + customRoles

    internal val customRoles = ArrayList<JsonObject>()

    internal fun role(id: Int?): JsonObject? = roles.firstOrNull { it["id"].asInt == id }

    /** The address of a placeholder image that this backend serves. */
    internal fun imageUrl(name: String) = "http://127.0.0.1:$port/img/$name.png"

    internal fun credit(user: User, amount: Int, reason: String) {
        user.coins += amount
        user.ledger += CoinFlow(user.ledger.size + 1L, amount, reason, user.coins)
    }

    /** Takes [amount] coins, or nothing and false when the user has fewer. */
    internal fun debit(user: User, amount: Int, reason: String): Boolean {
        if (user.coins < amount) return false
        credit(user, -amount, reason)
        return true
    }

    /** A paid member order makes a member. */
    internal fun isMember(user: User) = user.orders.any { it.paid && it.kind == PayRoutes.MEMBER }

    internal fun addMessage(user: User, roleId: Int, fromUser: Boolean, content: String): Message =
        Message(nextId++, roleId, fromUser, content).also { user.messages += it }

    private var nextId = 1L

    @Synchronized
    private fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath.orEmpty().removePrefix("/")
        if (path.startsWith("fonts/")) return font(path)
        if (path.startsWith("img/") || path.startsWith("photo/")) return image(path)
        if (path.startsWith("qiniu/")) return mine.storage(path, request)
        if (path == "customer") return customer(request.requestUrl?.queryParameter("uid"))
        if (path.startsWith("tts/")) return chat.sound(path)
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
            else -> if (user == null) fail(401, "token invalid") else {
                userCall(path, user, body) ?: routes.firstNotNullOfOrNull { it.handle(path, user, body, request) }
                    ?: MockResponse().setResponseCode(404)
            }
        }
    }

    private fun login(body: JsonObject): MockResponse {
        val boxId = body.str("boxId") ?: ""
        if (boxId.isBlank()) return fail(400, "boxId required")
        val user = userList.firstOrNull { it.boxId == boxId } ?: User(
            userList.size + 1L, boxId, "tk-" + UUID.randomUUID(),
            gateOverrides[boxId] ?: seed["homeGate"].asJsonObject["needForceGuide"].asBoolean
        ).also {
            userList += it
            credit(it, seed["initialCoins"].asInt, "新用户赠送")
        }
        return ok(JsonObject().apply {
            addProperty("token", user.token)
            addProperty("riskStatus", "0")
        })
    }

    private fun userCall(path: String, user: User, body: JsonObject): MockResponse? = when (path) {
        "user/info" -> ok(JsonObject().apply {
            addProperty("id", user.id.toString())
            addProperty("uid", user.id.toString())
            addProperty("nickname", user.nickname ?: "用户${user.id}")
            addProperty("tierCode", "NORMAL")
            addProperty("member", isMember(user))
            addProperty("createTime", user.createTime)
            addProperty("riskStatus", "0")
            mine.fillUserInfo(user, this)
        })
        "user/aiIntimacy" -> ok(JsonObject().apply { user.intimacy.forEach { (id, v) -> addProperty(id.toString(), v) } })
        "system/app/open" -> ok("rec-${user.id}-${++user.appOpens}")
        "system/photoTogether/generate" -> {
            val templateId = body.str("templateId") ?: return fail(400, "templateId required")
            val requestId = body.str("requestId") ?: UUID.randomUUID().toString()
            val url = "http://127.0.0.1:$port/photo/$templateId/$requestId.png"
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
        "v5/vest/home-gate" -> ok(JsonObject().apply { addProperty("needForceGuide", user.needForceGuide && !isMember(user)) })
        "v5/vest/chat-mode/guide-shown" -> {
            user.guideShownToday = true
            chatMode(user)
        }
        "v5/vest/chat-mode" -> chatMode(user)
        "v5/vest/first-charge/display" -> ok(JsonObject().apply {
            val paid = user.orders.filter { it.paid }
            addProperty("showEntry", paid.isEmpty())
            addProperty("purchased", paid.any { it.packageId == seed["firstChargePackageId"].asLong })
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
        else -> null
    }

    private fun chatMode(user: User) = ok(seed["chatMode"].asJsonObject.deepCopy().apply {
        val today = SimpleDateFormat("yyyyMMdd").format(Date())
        addProperty("todayChatCount", user.messages.count { it.fromUser && SimpleDateFormat("yyyyMMdd").format(Date(it.time)) == today })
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

    /** The online customer-service page that CustomerUtils opens, addressed to the user with this uid. */
    private fun customer(uid: String?): MockResponse {
        val user = userList.firstOrNull { it.id.toString() == uid }
        val who = if (user == null) "访客" else "用户${user.id}"
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
            .setBody("<html><body><h3>在线客服</h3><p>$who，您好，请描述您遇到的问题。</p></body></html>")
    }

    /** A plain square of one colour, chosen by the name, so that images tell apart. */
    private fun image(path: String): MockResponse {
        val rgb = path.hashCode() and 0x7f7f7f or 0x404040
        return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png(rgb, 48)))
    }

    private fun png(rgb: Int, size: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        repeat(size) {
            raw.write(0)
            repeat(size) { raw.write(rgb shr 16 and 255); raw.write(rgb shr 8 and 255); raw.write(rgb and 255) }
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, data: ByteArray) {
            val d = DataOutputStream(out)
            d.writeInt(data.size)
            val typed = type.toByteArray() + data
            d.write(typed)
            d.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    internal fun recorded(list: MutableList<Record>, token: String?, body: JsonObject, data: Any): MockResponse {
        list += Record(token, body)
        return ok(data)
    }

    internal fun ok(data: Any?) = answer(200, "success", data)

    internal fun fail(code: Int, msg: String) = answer(code, msg, null)

    private fun answer(code: Int, msg: String, data: Any?): MockResponse {
        val json = JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", msg)
            when (data) {
                is JsonElement -> add("data", data)
                is Boolean -> addProperty("data", data)
                is String -> addProperty("data", data)
                is Number -> addProperty("data", data)
            }
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString())
    }

    companion object {
        /** Starts the backend on 127.0.0.1:[port], seeded from stub-backend-seed.json. */
        fun start(port: Int): StubBackend {
            val text = StubBackend::class.java.getResourceAsStream("/stub-backend-seed.json")!!
                .use { it.readBytes().toString(Charsets.UTF_8) }
            val backend = StubBackend(JsonParser.parseString(text).asJsonObject)
            backend.server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = backend.dispatch(request)
            }
            backend.port = port
            backend.server.start(InetAddress.getByName("127.0.0.1"), port)
            return backend
        }
    }
}
