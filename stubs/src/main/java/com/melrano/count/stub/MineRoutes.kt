// Part of the stand-in backend (StubBackend): the mine screens' profile edits, invites, tasks,
// avatar frames, member order pages and banners, seeded from stub-seed/mine.json; and the object
// storage that avatar uploads go to, which keeps the bytes and serves them at the address it answers.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.text.SimpleDateFormat
import java.util.Date

/**
 * A user's first edit of each profile field is free, later ones spend an unlock of the seeded
 * business code. A user binds another's invite code once; invite tiers pay once each when enough
 * friends are bound. The AD task pays per new ad event up to its daily limit, the referral task pays
 * for bound friends not yet rewarded. Frames are free, bought (coins debited), for members, or limited.
 */
class MineRoutes(private val b: StubBackend) : Routes {

    /** What the mine screens keep of one user. */
    class Profile {
        var nickname: String? = null
        var avatarUrl: String? = null
        /** The inviter's user id once an invite code is bound. */
        var inviter: Long? = null
        var equippedFrame: Long? = null
        val ownedFrames = HashSet<Long>()
        val editedFields = HashSet<String>()
        val edits = HashMap<String, JsonObject>()
        val claimedTiers = HashSet<Long>()
        var referralsRewarded = 0
        var invitePaid = 0
        /** Ad events counted by the AD task, each with its day. */
        val adEvents = HashMap<String, String>()
        val referralEvents = HashSet<String>()
        val purchases = HashSet<String>()
    }

    private val seed = seedFile("mine")
    private val profiles = HashMap<Long, Profile>()
    private val spentUnlocks = HashSet<String>()
    private val stored = HashMap<String, ByteArray>()

    fun profile(user: StubBackend.User): Profile = synchronized(b) { profiles.getOrPut(user.id) { Profile() } }

    /** The bytes kept under each uploaded key. */
    val uploads: Map<String, ByteArray> get() = synchronized(b) { stored.toMap() }

    fun inviteCode(user: StubBackend.User) = "IV${1000 + user.id}"

    private fun invitedCount(user: StubBackend.User) = profiles.values.count { it.inviter == user.id }

    /** Adds the user's nickname, avatar and worn frame to the user info answer. */
    internal fun fillUserInfo(user: StubBackend.User, info: JsonObject) {
        val p = profile(user)
        p.nickname?.let { info.addProperty("nickname", it) }
        info.addProperty("avatarUrl", p.avatarUrl ?: b.imageUrl("avatar_${user.id}"))
        val frame = p.equippedFrame?.let { id -> frames(user).firstOrNull { it["id"].asLong == id && it["usable"].asBoolean } }
        info.addProperty("avatarFrameUrl", frame?.get("imageUrl")?.asString)
        info.addProperty("hasExclusiveAvatarFrame", frame != null)
    }

    /** The object storage: POST qiniu/upload keeps the body under the `key` header, GET qiniu/<key> serves it. */
    internal fun storage(path: String, request: RecordedRequest): MockResponse {
        if (path != "qiniu/upload") return stored[path.removePrefix("qiniu/")]?.let {
            MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(it))
        } ?: MockResponse().setResponseCode(404)
        val key = request.getHeader("key")?.takeIf { it.isNotBlank() } ?: return MockResponse().setResponseCode(400)
        val bytes = request.body.readByteArray()
        if (bytes.isEmpty()) return MockResponse().setResponseCode(400)
        stored[key] = bytes
        val url = request.requestUrl!!.newBuilder().encodedPath("/qiniu/$key").build().toString()
        return MockResponse().setBody(JsonObject().apply { addProperty("key", key); addProperty("url", url) }.toString())
    }

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? {
        val p = profile(user)
        return when (path) {
            "content/myRole/list" -> b.ok(JsonArray().apply {
                user.intimacy.keys.mapNotNull { b.role(it) }.forEach { r ->
                    add(JsonObject().apply { add("id", r["id"]); addProperty("avatar", b.imageUrl(r["avatar"].asString)) })
                }
            })
            "system/banner/list" -> b.ok(JsonArray().apply {
                seed["banners"].asJsonObject[request.requestUrl?.queryParameter("position")]?.asJsonArray?.forEach {
                    val banner = it.asJsonObject
                    add(JsonObject().apply {
                        addProperty("imageUrl", b.imageUrl(banner["image"].asString))
                        add("jumpUrl", banner["jumpUrl"]); add("jumpType", banner["jumpType"])
                    })
                }
            })
            "v5/user/profile-edit/options" -> field(body)?.let { f ->
                val op = unusedUnlock(user, f)
                b.ok(JsonObject().apply {
                    addProperty("firstEditFree", f !in p.editedFields)
                    addProperty("retryRequired", false)
                    addProperty("businessCode", seed["profileEditCode"].asString)
                    addProperty("resourceId", f)
                    add("unlock", JsonObject().apply { addProperty("unlocked", op != null); addProperty("operationId", op) })
                })
            } ?: b.fail(400, "unknown field")
            "v5/user/profile-edit/submit" -> submitEdit(user, p, body)
            "v5/invite/relation" -> b.ok(JsonObject().apply { addProperty("bound", p.inviter != null) })
            "v5/invite/bind" -> {
                val inviter = b.users.firstOrNull { inviteCode(it) == body.str("inviteCode")?.trim() }
                when {
                    inviter == null -> b.fail(404, "邀请码不存在")
                    inviter.id == user.id -> b.fail(400, "不能绑定自己的邀请码")
                    p.inviter != null -> b.fail(409, "已绑定过邀请码")
                    else -> { p.inviter = inviter.id; b.ok(true) }
                }
            }
            "v5/invite/share-panel" -> b.ok(JsonObject().apply {
                addProperty("inviteCode", inviteCode(user))
                addProperty("landingUrl", seed["landingUrl"].asString + inviteCode(user))
            })
            "v5/invite/activity" -> b.ok(JsonObject().apply {
                val count = invitedCount(user)
                addProperty("invitedCount", count)
                addProperty("earnedCoin", p.invitePaid)
                add("inviteDesc", seed["inviteDesc"])
                add("tiers", JsonArray().apply {
                    tiers().forEach { t ->
                        add(t.deepCopy().apply {
                            addProperty("status", when {
                                t["tierId"].asLong in p.claimedTiers -> "CLAIMED"
                                count >= t["needCount"].asInt -> "CLAIMABLE"
                                else -> "LOCKED"
                            })
                        })
                    }
                })
            })
            "v5/invite/claim-tier" -> {
                val tier = tiers().firstOrNull { it["tierId"].asLong == body["tierId"]?.asLong } ?: return b.fail(404, "tier not found")
                val coin = tier["rewardCoin"].asInt
                when {
                    tier["tierId"].asLong in p.claimedTiers -> b.ok(claim(true, coin))
                    invitedCount(user) < tier["needCount"].asInt -> b.fail(400, "邀请人数未达到")
                    else -> {
                        p.claimedTiers += tier["tierId"].asLong
                        p.invitePaid += coin
                        b.credit(user, coin, "邀请奖励")
                        b.ok(claim(false, coin))
                    }
                }
            }
            "v5/task/list" -> b.ok(JsonArray().apply {
                tasks().forEach { t ->
                    add(t.deepCopy().apply {
                        addProperty("progress", if (t.str("type") == AD) adsToday(p) else invitedCount(user) - p.referralsRewarded)
                    })
                }
            })
            "v5/task/ad-completion" -> {
                val task = tasks().first { it.str("type") == AD }
                val id = body.str("eventId")
                when {
                    id.isNullOrBlank() -> b.fail(400, "eventId required")
                    id in p.adEvents -> b.fail(409, "该广告已领取")
                    adsToday(p) >= task["limit"].asInt -> b.fail(409, "今日次数已用完")
                    else -> {
                        p.adEvents[id] = today()
                        b.credit(user, task["rewardCoin"].asInt, task["title"].asString)
                        b.ok(JsonObject().apply { add("rewardCoin", task["rewardCoin"]) })
                    }
                }
            }
            "v5/task/referral-ad-completion" -> {
                val task = tasks().first { it.str("type") == REFERRAL }
                val id = body.str("transId")
                val pending = invitedCount(user) - p.referralsRewarded
                when {
                    id.isNullOrBlank() -> b.fail(400, "transId required")
                    !p.referralEvents.add(id) -> b.fail(409, "该广告已领取")
                    pending <= 0 -> b.fail(400, "暂无可领取的邀请奖励")
                    else -> {
                        val coin = pending * task["rewardCoin"].asInt
                        p.referralsRewarded += pending
                        p.invitePaid += coin
                        b.credit(user, coin, task["title"].asString)
                        b.ok(JsonObject().apply { addProperty("rewardCoin", coin) })
                    }
                }
            }
            "v5/avatar-frame/list" -> b.ok(JsonArray().apply { frames(user).forEach { add(it) } })
            "v5/avatar-frame/equip" -> {
                val frame = frames(user).firstOrNull { it["id"].asLong == body["id"]?.asLong } ?: return b.fail(404, "frame not found")
                if (!frame["usable"].asBoolean) return b.fail(403, "尚未拥有该装扮")
                p.equippedFrame = frame["id"].asLong
                b.ok(JsonObject().apply { addProperty("equipped", true) })
            }
            "v5/avatar-frame/unequip" -> {
                p.equippedFrame = null
                b.ok(JsonObject().apply { addProperty("equipped", false) })
            }
            "v5/avatar-frame/purchase" -> {
                val frame = seed["frames"].asJsonArray.map { it.asJsonObject }.firstOrNull { it["id"].asLong == body["id"]?.asLong }
                    ?: return b.fail(404, "frame not found")
                val id = frame["id"].asLong
                val price = frame["price"]?.asInt ?: 0
                when {
                    id in p.ownedFrames || body.str("requestId") in p.purchases -> b.ok(JsonObject().apply { addProperty("replayed", true) })
                    frame["type"].asInt != 0 || price <= 0 -> b.fail(400, "该装扮不可购买")
                    !b.debit(user, price, "购买头像框 ${frame.str("name")}") -> b.fail(609, "心动币不足")
                    else -> {
                        p.ownedFrames += id
                        body.str("requestId")?.let { p.purchases += it }
                        b.ok(JsonObject().apply { addProperty("replayed", false) })
                    }
                }
            }
            "v5/member/order/page" -> {
                val size = (body["pageSize"]?.asInt ?: 20).coerceAtLeast(1)
                val current = (body["pageNum"]?.asInt ?: 1).coerceAtLeast(1)
                val orders = user.orders.filter { it.kind == PayRoutes.MEMBER }.reversed()
                val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                b.ok(JsonObject().apply {
                    add("records", JsonArray().apply {
                        orders.drop((current - 1) * size).take(size).forEach { o ->
                            add(JsonObject().apply {
                                addProperty("orderNo", o.id); addProperty("packageName", o.title)
                                addProperty("amount", o.amount.toDouble()); addProperty("statusName", if (o.paid) "已支付" else "待支付")
                                addProperty("orderTime", time.format(Date(o.time)))
                            })
                        }
                    })
                    addProperty("current", current)
                    addProperty("pages", (orders.size + size - 1) / size)
                    addProperty("total", orders.size)
                })
            }
            else -> null
        }
    }

    private fun submitEdit(user: StubBackend.User, p: Profile, body: JsonObject): MockResponse {
        val f = field(body) ?: return b.fail(400, "unknown field")
        val requestId = body.str("requestId").orEmpty()
        p.edits[requestId]?.let { return b.ok(it) }
        val value = body.str("value")?.trim()
        if (value.isNullOrEmpty()) return b.fail(400, "内容不能为空")
        val free = f !in p.editedFields
        if (!free) {
            val op = body.str("retryOperationId")
            if (op.isNullOrEmpty() || op != unusedUnlock(user, f, op)) return b.fail(403, "请先解锁")
            spentUnlocks += op
        }
        p.editedFields += f
        if (f == NICKNAME) p.nickname = value else p.avatarUrl = value
        val result = JsonObject().apply { addProperty("status", "SUCCEEDED"); addProperty("firstFree", free) }
        if (requestId.isNotEmpty()) p.edits[requestId] = result
        return b.ok(result)
    }

    /** An unlock of the profile edit for field [f] not yet spent ([op] when given), else null. */
    private fun unusedUnlock(user: StubBackend.User, f: String, op: String? = null): String? = b.unlock.unlocks.firstOrNull {
        it.userId == user.id && it.code == seed["profileEditCode"].asString && it.resourceId == f &&
            it.operationId !in spentUnlocks && (op == null || it.operationId == op)
    }?.operationId

    private fun field(body: JsonObject) = body.str("fieldCode")?.takeIf { it == NICKNAME || it == AVATAR }

    private fun claim(already: Boolean, coin: Int) = JsonObject().apply { addProperty("alreadyClaimed", already); addProperty("rewardCoin", coin) }

    private fun tiers() = seed["tiers"].asJsonArray.map { it.asJsonObject }

    private fun tasks() = seed["tasks"].asJsonArray.map { it.asJsonObject }

    private fun today() = SimpleDateFormat("yyyyMMdd").format(Date())

    private fun adsToday(p: Profile) = p.adEvents.values.count { it == today() }

    /** The seeded frames as the user sees them: owned free or bought ones, member ones for members, the worn one. */
    private fun frames(user: StubBackend.User): List<JsonObject> {
        val p = profile(user)
        val member = b.isMember(user)
        return seed["frames"].asJsonArray.map { it.asJsonObject.deepCopy() }.onEach { f ->
            val id = f["id"].asLong
            val usable = when (f["type"].asInt) { 2 -> true; 1, 4 -> member; else -> id in p.ownedFrames }
            f.addProperty("usable", usable)
            f.addProperty("using", usable && p.equippedFrame == id)
            f.addProperty("imageUrl", b.imageUrl("frame_$id"))
        }
    }


    private companion object {
        const val NICKNAME = "NICKNAME"
        const val AVATAR = "AVATAR"
        const val AD = "AD"
        const val REFERRAL = "REFERRAL"
    }
}
