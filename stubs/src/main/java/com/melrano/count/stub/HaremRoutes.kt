// Part of the stand-in backend (StubBackend): the harem's palaces and games and its sleep stories,
// seeded from stub-seed/harem.json.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

/**
 * The roles of a user's harem (StubBackend.User.harem) live in its palaces; a role sent to the cold
 * palace leaves them for the dungeon until it joins again. A bath spends one unlock of
 * HAREM_BATH_UNLOCK and raises intimacy. Cosmetics: one palace look a user, one headwear a role.
 * Guess-wine: `freePerDay` free games, then each spends an unlock of HAREM_GUESS_WINE_UNLOCK; every
 * round one random cup is spiked, drinking it loses the round, and a game with fewer than half its
 * rounds lost is won. Sleep stories go round the seeded texts for each role; reading one aloud (TTS
 * type 2) costs `readCoinCost` coins unless the user is a member, and the tone is the chat's.
 */
class HaremRoutes(private val b: StubBackend) : Routes {

    /** A guess-wine game: [spiked] holds each round's spiked cup, from 1. */
    class Game(val id: String, val userId: Long, val roleId: Int, val spiked: List<Int>) {
        var round = 1
        var lost = 0
    }

    private val cfg = seedFile("harem")
    private val wine = cfg["wine"].asJsonObject
    private val cold = HashMap<Long, LinkedHashSet<Int>>()
    private val palaceLook = HashMap<Long, Int>()
    private val headwear = HashMap<Pair<Long, Int>, Int>()
    private val freeGames = HashMap<Pair<Long, String>, Int>()
    private val gameList = LinkedHashMap<String, Game>()
    private val sleeps = HashMap<Pair<Long, Int>, Int>()
    private val random = Random()
    private var nextId = 1L

    val games: List<Game> get() = synchronized(b) { gameList.values.toList() }

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? {
        if (!path.startsWith("ai/harem/") && !path.startsWith("content/harem/") && path != "ai/chat/tts") return null
        val roleId = body["aiId"]?.takeUnless { it.isJsonNull }?.asString?.toIntOrNull()
        val role = b.role(roleId)
        val name = role?.get("aiName")?.asString
        val inHarem = roleId != null && roleId in user.harem
        val game = body["gameId"]?.asString?.let { gameList[it] }?.takeIf { it.userId == user.id }
        return when (path) {
            "ai/harem/overview" -> b.ok(JsonObject().apply {
                addProperty("palaces", user.haremPalaces)
                addProperty("used", user.harem.size)
                add("roles", roles(user.harem) { r ->
                    addProperty("greeting", cfg["greeting"].asString.format(r["aiName"].asString, r["greeting"].asString))
                })
            })
            "ai/harem/coldPalace" -> if (!inHarem) b.fail(404, "not in harem") else {
                user.harem.remove(roleId)
                cold.getOrPut(user.id) { LinkedHashSet() } += roleId!!
                b.ok("ok")
            }
            "ai/harem/bath" -> when {
                !inHarem -> b.fail(404, "not in harem")
                !b.unlock.spend(user, body, "HAREM_BATH_UNLOCK") -> b.fail(403, "unlock required")
                else -> b.ok(JsonObject().apply {
                    val lines = cfg["bath"].asJsonArray
                    addProperty("content", lines[random.nextInt(lines.size())].asString.format(name))
                    addProperty("intimacyAfter", raise(user, roleId!!, cfg["bathIntimacy"].asInt))
                })
            }
            "ai/harem/palace/list" -> b.ok(cosmetics("palaces", "palace", palaceLook[user.id]))
            "ai/harem/headwear/list" -> b.ok(cosmetics("headwear", "headwear", headwear[user.id to roleId]))
            "ai/harem/cosmetic/equip" -> {
                val id = body["cosmeticId"].asInt
                val item = (cfg["palaces"].asJsonArray + cfg["headwear"].asJsonArray).map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }
                when {
                    item == null -> b.fail(404, "cosmetic not found")
                    cfg["palaces"].asJsonArray.contains(item) -> { palaceLook[user.id] = id; b.ok(item) }
                    !inHarem -> b.fail(404, "not in harem")
                    else -> { headwear[user.id to roleId!!] = id; b.ok(item) }
                }
            }
            "content/harem/dungeonConfig" -> b.ok(JsonObject().apply { add("desc", cfg["dungeon"]) })
            "content/harem/dungeonStatus" -> b.ok(JsonObject().apply { add("roles", roles(cold[user.id].orEmpty() - user.harem) {}) })
            "content/harem/guessWine/entry" -> b.ok(JsonObject().apply { addProperty("freeTimes", freeLeft(user)) })
            "content/harem/guessWine/start" -> when {
                !inHarem -> b.fail(404, "not in harem")
                freeLeft(user) > 0 -> start(user, roleId!!, name).also { freeGames.merge(user.id to today(), 1, Int::plus) }
                b.unlock.spend(user, body, "HAREM_GUESS_WINE_UNLOCK") -> start(user, roleId!!, name)
                else -> b.fail(403, "unlock required")
            }
            "content/harem/guessWine/chat" -> if (game == null) noGame() else b.ok(JsonObject().apply {
                val safe = (1..wine["cups"].asInt).first { it != game.spiked[game.round - 1] }
                addProperty("reply", wine["hint"].asString.format(b.role(game.roleId)!!["aiName"].asString, safe))
            })
            "content/harem/guessWine/play" -> if (game == null || game.round > game.spiked.size) noGame() else {
                val hit = body["cup"].asInt == game.spiked[game.round - 1]
                if (hit) game.lost++
                game.round++
                b.ok(JsonObject().apply {
                    addProperty("hit", hit)
                    addProperty("round", game.round - 1)
                    addProperty("finished", game.round > game.spiked.size)
                    addProperty("line", wine[if (hit) "hit" else "safe"].asString.format(b.role(game.roleId)!!["aiName"].asString))
                })
            }
            "content/harem/guessWine/punish" -> if (game == null || game.lost == 0) noGame() else b.ok(JsonObject().apply {
                val lines = wine["punish"].asJsonArray
                addProperty("content", lines[(game.lost - 1) % lines.size()].asString.format(b.role(game.roleId)!!["aiName"].asString))
            })
            "content/harem/guessWine/finish" -> if (game == null || game.round <= game.spiked.size) noGame() else {
                gameList.remove(game.id)
                val win = game.lost * 2 < game.spiked.size
                val add = if (win) wine["winIntimacy"].asInt else 1
                raise(user, game.roleId, add)
                b.ok(JsonObject().apply {
                    addProperty("win", win)
                    addProperty("intimacyAdd", add)
                    addProperty("line", wine[if (win) "win" else "lose"].asString.format(b.role(game.roleId)!!["aiName"].asString, add))
                })
            }
            "content/harem/guessWine/abandon" -> if (game == null) noGame() else { gameList.remove(game.id); b.ok("ok") }
            "content/harem/sleepList" -> b.ok(JsonArray().apply {
                user.harem.mapNotNull(b::role).forEach { r -> add(JsonObject().apply { add("aiId", r["id"]); add("aiName", r["aiName"]) }) }
            })
            "ai/harem/sleepUnlock" -> if (!inHarem) b.fail(404, "not in harem") else b.ok(JsonObject().apply {
                val n = sleeps.merge(user.id to roleId!!, 1, Int::plus)!!
                val texts = cfg["sleep"].asJsonArray
                addProperty("id", nextId++)
                addProperty("aiName", name)
                addProperty("content", texts[(n - 1) % texts.size()].asString.format(name))
            })
            "ai/chat/tts" -> when {
                body["type"]?.asString != "2" -> null
                !b.isMember(user) && !b.debit(user, cfg["readCoinCost"].asInt, "朗读哄睡") -> b.fail(609, "心动币不足")
                else -> b.chat.handle(path, user, body, request)
            }
            else -> null
        }
    }

    private fun noGame() = b.fail(404, "game not found")

    private fun today() = SimpleDateFormat("yyyyMMdd").format(Date())

    private fun freeLeft(user: StubBackend.User) = (wine["freePerDay"].asInt - (freeGames[user.id to today()] ?: 0)).coerceAtLeast(0)

    private fun start(user: StubBackend.User, roleId: Int, name: String?): MockResponse {
        val cups = wine["cups"].asInt
        val g = Game("wine-${nextId++}", user.id, roleId, List(wine["rounds"].asInt) { 1 + random.nextInt(cups) })
        gameList[g.id] = g
        return b.ok(JsonObject().apply {
            addProperty("gameId", g.id)
            addProperty("cups", cups)
            addProperty("rounds", g.spiked.size)
            addProperty("line", wine["start"].asString.format(name, cups))
        })
    }

    private fun roles(ids: Collection<Int>, fill: JsonObject.(JsonObject) -> Unit) = JsonArray().apply {
        ids.mapNotNull(b::role).forEach { r ->
            add(JsonObject().apply {
                add("id", r["id"]); add("aiName", r["aiName"])
                addProperty("avatar", b.imageUrl(r["avatar"].asString))
                fill(r)
            })
        }
    }

    private fun cosmetics(key: String, type: String, equipped: Int?) = JsonArray().apply {
        cfg[key].asJsonArray.forEach { c ->
            add(c.asJsonObject.deepCopy().apply {
                addProperty("type", type)
                addProperty("equipped", this["id"].asInt == equipped)
            })
        }
    }
}
