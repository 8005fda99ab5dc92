// Part of the stand-in backend (StubBackend): one module of endpoints, and the helpers the modules share.
package com.melrano.count.stub

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** Endpoints of one area of the app; StubBackend asks each module in turn for a logged-in user. */
interface Routes {
    /** The answer to [path], or null when this module does not serve it. */
    fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse?
}

/** A module's seed, the resource stub-seed/[name].json. */
internal fun seedFile(name: String): JsonObject = JsonParser.parseString(
    Routes::class.java.getResourceAsStream("/stub-seed/$name.json")!!.use { it.readBytes().toString(Charsets.UTF_8) }
).asJsonObject

internal fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

/** Raises the user's intimacy with [roleId] by [by]; returns the new value. */
internal fun raise(user: StubBackend.User, roleId: Int, by: Int) = user.intimacy.merge(roleId, by, Int::plus)!!
