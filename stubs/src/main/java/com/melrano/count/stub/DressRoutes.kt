// Part of the stand-in backend (StubBackend): what the user sets up in a chat with a role: the persona mask,
// the chat bubbles (stub-seed/dress.json) and the lover identity with its ad unlocks.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * A bubble is usable when free, owned (bought with its coins) or member-only for a member; one equipped for all roles
 * gives way to one equipped for the role. Background persona and relation of an identity stay empty until an ad
 * unlocks them.
 */
class DressRoutes(private val b: StubBackend) : Routes {

    class Identity(var exclusiveName: String? = null, var bgPersona: String? = null, var roleRelation: String? = null) {
        var bgPersonaUnlocked = false
        var roleRelationUnlocked = false
    }

    private val bubbles = seedFile("dress")["bubbles"].asJsonArray.map { it.asJsonObject }
    private val personas = HashMap<Pair<Long, Int>, Pair<String, String>>()
    private val owned = HashMap<Long, MutableSet<String>>()
    private val equippedAll = HashMap<Long, String>()
    private val equippedRole = HashMap<Pair<Long, Int>, String>()
    private val identities = HashMap<Pair<Long, Int>, Identity>()

    /** The persona description the user set for [roleId], if any. */
    fun persona(user: StubBackend.User, roleId: Int) = personas[user.id to roleId]?.first

    /** The code of the bubble in effect in the chat with [roleId]. */
    fun equipped(user: StubBackend.User, roleId: Int) = equippedRole[user.id to roleId] ?: equippedAll[user.id]

    fun identity(user: StubBackend.User, roleId: Int) = identities.getOrPut(user.id to roleId) { Identity() }

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? {
        val roleId = body["aiId"]?.asInt ?: 0
        val forRole = path.startsWith("content/identity/") || path == "ai/persona-mask/save" ||
            path == "v5/chat-bubble/equip" && body.str("scopeType") == "ROLE"
        if (forRole && b.role(roleId) == null) return b.fail(404, "role not found")
        return when (path) {
            "ai/chat/settings/get" -> b.ok(JsonObject().apply {
                personas[user.id to roleId]?.let { addProperty("personaDescription", it.first); addProperty("personaPreference", it.second) }
            })
            "ai/persona-mask/save" -> {
                val description = body.str("personaDescription")?.trim()
                if (description.isNullOrEmpty()) return b.fail(400, "人设描述不能为空")
                personas[user.id to roleId] = description to body.str("personaPreference").orEmpty().trim()
                b.ok(JsonObject().apply { addProperty("aiId", roleId); addProperty("personaDescription", description) })
            }
            "v5/chat-bubble/list" -> b.ok(JsonArray().apply { bubbles.forEach { add(item(user, roleId, it)) } })
            "v5/chat-bubble/purchase" -> {
                val bubble = bubble(body) ?: return b.fail(404, "bubble not found")
                val code = bubble.str("code")!!
                if (bubble.str("priceType") != "COIN") return b.fail(400, "not for sale")
                if (code in owned[user.id].orEmpty()) return b.ok(true)
                if (!b.debit(user, bubble["priceCoin"].asInt, "购买气泡${bubble.str("name")}")) return b.fail(609, "心动币不足")
                owned.getOrPut(user.id) { HashSet() } += code
                b.ok(true)
            }
            "v5/chat-bubble/equip" -> {
                val bubble = bubble(body) ?: return b.fail(404, "bubble not found")
                if (!usable(user, bubble)) return b.fail(403, "气泡未拥有")
                val code = bubble.str("code")!!
                when (body.str("scopeType")) {
                    "GLOBAL" -> {
                        equippedAll[user.id] = code
                        equippedRole.keys.removeIf { it.first == user.id }
                    }
                    "ROLE" -> equippedRole[user.id to roleId] = code
                    else -> return b.fail(400, "unknown scope")
                }
                b.ok(true)
            }
            "content/identity/get" -> b.ok(json(identity(user, roleId)))
            "content/identity/save" -> {
                val name = body.str("exclusiveName")?.trim()
                if (name.isNullOrEmpty()) return b.fail(400, "请输入专属名称")
                val identity = identity(user, roleId)
                identity.exclusiveName = name
                if (identity.bgPersonaUnlocked) identity.bgPersona = body.str("bgPersona")
                if (identity.roleRelationUnlocked) identity.roleRelation = body.str("roleRelation")
                b.ok(json(identity))
            }
            "content/identity/unlockBgPersona", "content/identity/unlockRoleRelation" -> {
                if (body.str("adGroupId").isNullOrBlank()) return b.fail(400, "adGroupId required")
                val identity = identity(user, roleId)
                if (path.endsWith("BgPersona")) identity.bgPersonaUnlocked = true else identity.roleRelationUnlocked = true
                b.ok(json(identity))
            }
            else -> null
        }
    }

    private fun bubble(body: JsonObject) = bubbles.firstOrNull { it.str("code") == body.str("cosmeticCode") }

    private fun usable(user: StubBackend.User, bubble: JsonObject) = bubble.str("priceType") == "FREE" ||
        bubble.str("code") in owned[user.id].orEmpty() || (bubble["memberAccessible"]?.asBoolean == true && b.isMember(user))

    private fun item(user: StubBackend.User, roleId: Int, bubble: JsonObject) = JsonObject().apply {
        val code = bubble.str("code")!!
        addProperty("cosmeticCode", code)
        add("name", bubble["name"])
        add("priceType", bubble["priceType"])
        addProperty("priceCoin", bubble["priceCoin"]?.asInt ?: 0)
        addProperty("owned", code in owned[user.id].orEmpty())
        addProperty("usable", usable(user, bubble))
        addProperty("equipped", equipped(user, roleId) == code)
        addProperty("memberAccessible", bubble["memberAccessible"]?.asBoolean == true)
        add("previewImages", JsonObject().apply {
            addProperty("ai", b.imageUrl("bubble/${code}_ai"))
            addProperty("user", b.imageUrl("bubble/${code}_user"))
        })
    }

    private fun json(i: Identity) = JsonObject().apply {
        addProperty("exclusiveName", i.exclusiveName)
        addProperty("bgPersona", i.bgPersona)
        addProperty("roleRelation", i.roleRelation)
        addProperty("bgPersonaUnlocked", i.bgPersonaUnlocked)
        addProperty("roleRelationUnlocked", i.roleRelationUnlocked)
    }

}
