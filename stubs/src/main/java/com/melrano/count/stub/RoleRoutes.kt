// Part of the stand-in backend (StubBackend): the roles a user has opened a single chat with, the
// invited friends, the adventure and the lucky wheel, seeded from stub-seed/role.json.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.random.Random

/**
 * A user's single-chat roles are those chatted with, raised in intimacy or unlocked for the chat.
 * An adventure stage sets off with a team within its seeded sizes (roles among those, friends among
 * the invited), runs for its seconds (an ad speeds it to its end) and pays its coins once when
 * claimed. The wheel spins `wheelSpinsPerDay` times a day, each after an ad, and draws a prize by
 * its weight; a coin prize goes to the balance.
 */
class RoleRoutes(private val b: StubBackend) : Routes {

    private class Run(val aiIds: JsonArray, val friendIds: JsonArray, var endTime: Long, var claimed: Boolean = false)

    private val seed = seedFile("role")
    private val stages = seed["adventureStages"].asJsonArray.map { it.asJsonObject }
    private val prizes = seed["wheelPrizes"].asJsonArray.map { it.asJsonObject }
    private val runs = HashMap<Pair<Long, Int>, Run>()
    private val spins = HashMap<Pair<Long, String>, Int>()

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = with(b) {
        when (path) {
            "v5/message/singleUnlockedRoles" -> ok(JsonArray().apply {
                chatRoles(user).mapNotNull { role(it) }.forEach { r ->
                    add(JsonObject().apply {
                        add("id", r["id"]); add("aiName", r["aiName"]); add("gender", r["gender"])
                        addProperty("avatar", imageUrl(r.str("avatar")!!))
                        addProperty("intimacyValue", user.intimacy[r["id"].asInt] ?: 0)
                    })
                }
            })
            "v5/invite/friends" -> ok(JsonObject().apply {
                add("friends", JsonArray().apply {
                    friends(user).forEach { f ->
                        add(JsonObject().apply {
                            addProperty("userId", f.id)
                            addProperty("nickname", mine.profile(f).nickname ?: f.nickname ?: "用户${f.id}")
                            addProperty("avatar", mine.profile(f).avatarUrl ?: imageUrl("user/${f.id}"))
                        })
                    }
                })
            })
            "v5/adventure/status" -> ok(JsonObject().apply {
                add("stages", JsonArray().apply { stages.forEach { add(stage(user, it)) } })
            })
            "v5/adventure/start" -> start(user, body)
            "v5/adventure/speedUp" -> {
                val run = runs[user.id to body["stageId"].asInt]
                when {
                    body.str("groupId").isNullOrBlank() -> fail(400, "groupId required")
                    run == null || run.claimed -> fail(400, "冒险未出发")
                    else -> { run.endTime = minOf(run.endTime, System.currentTimeMillis()); ok(true) }
                }
            }
            "v5/adventure/claim" -> {
                val id = body["stageId"].asInt
                val run = runs[user.id to id]
                when {
                    run == null || run.endTime > System.currentTimeMillis() -> fail(400, "冒险尚未完成")
                    run.claimed -> fail(409, "已领取")
                    else -> {
                        run.claimed = true
                        val coin = stages.first { it["stageId"].asInt == id }["rewardCoin"].asInt
                        credit(user, coin, "冒险奖励")
                        ok(coin)
                    }
                }
            }
            "v5/luckyWheel/info" -> ok(wheel(user))
            "v5/luckyWheel/draw" -> when {
                body.str("groupId").isNullOrBlank() -> fail(400, "groupId required")
                left(user) <= 0 -> fail(400, "今日抽奖次数已用完")
                else -> {
                    spins.merge(user.id to today(), 1, Int::plus)
                    var pick = Random.nextInt(prizes.sumOf { it["weight"].asInt })
                    val prize = prizes.first { pick -= it["weight"].asInt; pick < 0 }
                    if (prize["coin"].asInt > 0) credit(user, prize["coin"].asInt, "幸运转盘")
                    ok(wheel(user).apply { add("prize", prizeJson(prize)) })
                }
            }
            else -> null
        }
    }

    private fun StubBackend.chatRoles(user: StubBackend.User) = (user.messages.map { it.roleId } + user.intimacy.keys +
        unlock.unlocks.filter { it.userId == user.id && it.code == "AI_V5_CHAT_WITH_CHARACTER" }.mapNotNull { it.resourceId.toIntOrNull() }).distinct()

    private fun StubBackend.friends(user: StubBackend.User) = users.filter { mine.profile(it).inviter == user.id }

    private fun StubBackend.stage(user: StubBackend.User, s: JsonObject) = s.deepCopy().apply {
        val run = runs[user.id to s["stageId"].asInt]
        addProperty("status", when {
            run == null -> "IDLE"
            run.claimed -> "CLAIMED"
            run.endTime <= System.currentTimeMillis() -> "CLAIMABLE"
            else -> "RUNNING"
        })
        if (run != null) { addProperty("endTime", run.endTime); add("aiIds", run.aiIds); add("friendIds", run.friendIds) }
    }

    private fun StubBackend.start(user: StubBackend.User, body: JsonObject): MockResponse {
        val s = stages.firstOrNull { it["stageId"].asInt == body["stageId"]?.asInt } ?: return fail(404, "stage not found")
        val ai = body["aiIds"]?.asJsonArray ?: JsonArray()
        val fr = body["friendIds"]?.asJsonArray ?: JsonArray()
        fun fits(team: JsonArray, required: String, limit: String) =
            team.size() <= s[limit].asInt && (!s[required].asBoolean || team.size() == s[limit].asInt)
        return when {
            runs.containsKey(user.id to s["stageId"].asInt) -> fail(409, "冒险已出发")
            !fits(ai, "aiRequired", "aiLimit") || !fits(fr, "friendRequired", "friendLimit") -> fail(400, "队伍人数不符")
            ai.any { it.asString.toIntOrNull() !in chatRoles(user) } -> fail(400, "角色未开启单聊")
            fr.any { f -> friends(user).none { it.id.toString() == f.asString } } -> fail(400, "不是你邀请的好友")
            else -> {
                runs[user.id to s["stageId"].asInt] = Run(ai, fr, System.currentTimeMillis() + s["durationSeconds"].asLong * 1000)
                ok(true)
            }
        }
    }

    private fun today() = SimpleDateFormat("yyyyMMdd").format(Date())

    private fun left(user: StubBackend.User) = seed["wheelSpinsPerDay"].asInt - (spins[user.id to today()] ?: 0)

    private fun StubBackend.prizeJson(p: JsonObject) = JsonObject().apply {
        add("prizeId", p["prizeId"]); add("title", p["title"]); add("coin", p["coin"])
        addProperty("icon", imageUrl("wheel/${p["prizeId"].asInt}"))
    }

    private fun StubBackend.wheel(user: StubBackend.User) = JsonObject().apply {
        add("prizes", JsonArray().apply { prizes.forEach { add(prizeJson(it)) } })
        addProperty("leftCount", left(user))
    }
}
