// Part of the stand-in backend (StubBackend): the square (plaza tags and popularity, multi-role
// scenes, stories, custom roles), search and the scene lists, seeded from stub-seed/square.json.
package com.melrano.count.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * Lists are filtered by tag (0 is all), the roles ordered by intimacy summed over all users. A
 * custom role needs the user's creation unlock, which it uses up, or a membership; a scene is created with at least
 * two roles and an unspent unlock of AI_V5_MULTI_SCENE_CREATE, and becomes the user's own scene.
 */
class SquareRoutes(private val b: StubBackend) : Routes {

    /** A scene a user created, with its chat room. */
    class CustomScene(val userId: Long, val sceneId: Int, val roomId: Int, val desc: String, val roleIds: List<Int>)

    private val seed = seedFile("square")
    private val scenes = seed["scenes"].asJsonArray.map { it.asJsonObject }
    internal val stories = seed["stories"].asJsonArray.map { it.asJsonObject }
    private val created = ArrayList<CustomScene>()

    /** The scenes users created, the latest last. */
    val customScenes: List<CustomScene> get() = synchronized(b) { created.toList() }

    /** The story room each user entered, by "userId/storyId"; the story chat fills it. */
    internal val storyRooms = HashMap<String, Int>()

    override fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse? = when (path) {
        "content/plaza/tagOptions" -> b.ok(tags(body.str("tab")))
        "content/plaza/guessYouLike" -> {
            val liked = user.guide?.get("tagIds")?.asJsonArray?.map { it.asInt }.orEmpty()
            b.ok(b.roles.sortedWith(compareByDescending<JsonObject> { r -> r.tagIds().count { it in liked } }.thenByDescending { heat(it) })
                .take(5).array { card(user, it) })
        }
        "content/plaza/popularity" -> b.ok(page(tagged(b.roles, body).sortedByDescending { heat(it) }, body).array { card(user, it) })
        "content/multiScene/list" -> b.ok(JsonObject().apply { add("records", page(tagged(scenes, body), body).array { scene(it) }) })
        "content/scene/list" -> b.ok(JsonObject().apply {
            val type = body.str("sceneType").orEmpty()
            val gender = body["gender"]?.asInt ?: 0
            add("records", page(scenes.filter {
                (type.isEmpty() || it.str("sceneType") == type) && (gender == 0 || it["gender"].asInt in listOf(0, gender))
            }, body).array { scene(it) })
        })
        "content/multiScene/createPermission" -> b.ok(JsonObject().apply { addProperty("created", created.any { it.userId == user.id }) })
        "content/multiScene/myCustom" -> created.lastOrNull { it.userId == user.id }?.let { s ->
            b.ok(JsonObject().apply {
                add("characterList", s.roleIds.mapNotNull { b.role(it) }.array { details(user, it) })
                addProperty("roomId", s.roomId)
                addProperty("sceneId", s.sceneId)
            })
        } ?: b.fail(404, "no custom scene")
        "v5/multiScene/create" -> createScene(user, body)
        "content/story/list" -> {
            val tags = body["tagIds"]?.asJsonArray?.map { it.asInt }.orEmpty()
            b.ok(stories.filter { s -> tags.isEmpty() || 0 in tags || s.tagIds().any { it in tags } }.array { s ->
                JsonObject().apply {
                    add("storyId", s["storyId"]); add("title", s["title"])
                    addProperty("cover", b.imageUrl(s.str("cover")!!))
                    addProperty("roomId", storyRooms["${user.id}/${s["storyId"].asInt}"] ?: 0)
                }
            })
        }
        "content/customRole/createV5" -> createRole(user, body)
        "content/search/suggest" -> {
            val k = body.str("keyword").orEmpty()
            b.ok(JsonObject().apply {
                add("words", (b.roles.map { it.str("aiName")!! } + scenes.map { it.str("sceneName")!! })
                    .filter { k.isNotEmpty() && it.contains(k) }.take(10).array { JsonPrimitive(it) })
            })
        }
        "content/search/query" -> {
            val k = body.str("keyword").orEmpty()
            b.ok(JsonObject().apply {
                add("roles", b.roles.filter { k.isNotEmpty() && it.str("aiName")!!.contains(k) }.array { card(user, it) })
                add("scenes", scenes.filter { s -> k.isNotEmpty() && listOf("sceneName", "sceneDesc").any { s.str(it)!!.contains(k) } }.array { scene(it) })
            })
        }
        "content/intimacy/list" -> {
            val name = body.str("celebrity").orEmpty()
            val gender = body["gender"]?.takeUnless { it.isJsonNull }?.asInt ?: 0
            b.ok(b.roles.filter { it.str("aiName")!!.contains(name) && (gender == 0 || it["gender"].asInt == gender) }
                .sortedByDescending { user.intimacy[it["id"].asInt] ?: 0 }.array { details(user, it) })
        }
        else -> if (path.startsWith("content/customRole/detailV5/")) {
            val id = path.substringAfterLast('/').toIntOrNull()
            b.customRoles.firstOrNull { it["id"].asInt == id && it["ownerId"].asLong == user.id }?.let { r ->
                b.ok(details(user, r).apply { add("persona", r["persona"]) })
            } ?: b.fail(404, "role not found")
        } else null
    }

    private fun createRole(user: StubBackend.User, body: JsonObject): MockResponse {
        val name = body.str("aiName").orEmpty().trim()
        val persona = body.str("persona").orEmpty().trim()
        val member = b.isMember(user)
        if (!user.customRoleUnlocked && !member) return b.fail(403, "创建角色需先解锁")
        if (name.isEmpty() || persona.isEmpty()) return b.fail(400, "名字和人设不能为空")
        val id = 1001 + b.customRoles.size
        b.customRoles += JsonObject().apply {
            addProperty("id", id); addProperty("aiName", name); addProperty("gender", body["gender"]?.asInt ?: 2)
            addProperty("avatar", "role/custom$id"); addProperty("bigImage", "role/custom${id}_big")
            addProperty("persona", persona); addProperty("greeting", "你好，我是$name。")
            add("tagIds", JsonArray()); addProperty("ownerId", user.id)
        }
        if (!member) user.customRoleUnlocked = false
        return b.ok(JsonObject().apply { addProperty("roleId", id) })
    }

    private fun createScene(user: StubBackend.User, body: JsonObject): MockResponse {
        val ids = body["characterIds"]?.asJsonArray?.filterNot { it.isJsonNull }?.map { it.asInt }.orEmpty()
        return when {
            body.str("sceneDesc").isNullOrBlank() -> b.fail(400, "请输入场景描述")
            ids.size < 2 || ids.toSet().size < ids.size || ids.any { b.role(it) == null } -> b.fail(400, "至少选择两个不同的角色")
            !b.unlock.spend(user, body, "AI_V5_MULTI_SCENE_CREATE") -> b.fail(403, "unlock required")
            else -> {
                val s = CustomScene(user.id, 500 + created.size + 1, 900 + created.size + 1, body.str("sceneDesc")!!, ids)
                created += s
                b.ok(JsonObject().apply { addProperty("sceneId", s.sceneId); addProperty("roomId", s.roomId) })
            }
        }
    }

    /** Tag 0 and "全部" first, then the tab's tags that some item carries. */
    private fun tags(tab: String?): JsonArray {
        val (table, items) = when (tab) {
            "multi_scene" -> seed["tags"].asJsonObject["multi_scene"].asJsonArray to scenes
            "story" -> seed["tags"].asJsonObject["story"].asJsonArray to stories
            else -> JsonArray().apply { b.seed["hobbyTags"].asJsonObject.entrySet().forEach { addAll(it.value.asJsonArray) } } to b.roles
        }
        val used = items.flatMap { it.tagIds() }.toSet()
        return (listOf(JsonObject().apply { addProperty("id", 0); addProperty("tagName", "全部") }) +
            table.map { it.asJsonObject }.filter { it["id"].asInt in used }).array { it }
    }

    private fun tagged(items: List<JsonObject>, body: JsonObject): List<JsonObject> {
        val tag = body["tagId"]?.asInt ?: 0
        return if (tag == 0) items else items.filter { tag in it.tagIds() }
    }

    private fun page(items: List<JsonObject>, body: JsonObject): List<JsonObject> {
        val size = body["size"]?.asInt ?: 10
        return items.drop(((body["current"]?.asInt ?: 1) - 1) * size).take(size)
    }

    private fun heat(role: JsonObject) = b.users.sumOf { it.intimacy[role["id"].asInt] ?: 0 }

    private fun card(user: StubBackend.User, r: JsonObject) = JsonObject().apply {
        add("aiId", r["id"]); add("aiName", r["aiName"])
        addProperty("avatar", b.imageUrl(r.str("avatar")!!))
        addProperty("joinedHarem", r["id"].asInt in user.harem)
    }

    private fun details(user: StubBackend.User, r: JsonObject) = JsonObject().apply {
        add("id", r["id"]); add("aiName", r["aiName"]); add("gender", r["gender"])
        addProperty("avatar", b.imageUrl(r.str("avatar")!!))
        addProperty("intimacyValue", user.intimacy[r["id"].asInt] ?: 0)
    }

    private fun scene(s: JsonObject) = JsonObject().apply {
        listOf("id", "sceneType", "sceneName", "sceneDesc").forEach { add(it, s[it]) }
        addProperty("cover", b.imageUrl(s.str("cover")!!))
    }

    private fun JsonObject.tagIds() = get("tagIds")?.asJsonArray?.map { it.asInt }.orEmpty()


    private fun <T> List<T>.array(json: (T) -> JsonElement) = JsonArray().also { a -> forEach { a.add(json(it)) } }
}
