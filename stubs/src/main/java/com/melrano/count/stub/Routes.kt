// Part of the stand-in backend (StubBackend): one module of endpoints.
package com.melrano.count.stub

import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** Endpoints of one area of the app; StubBackend asks each module in turn for a logged-in user. */
interface Routes {
    /** The answer to [path], or null when this module does not serve it. */
    fun handle(path: String, user: StubBackend.User, body: JsonObject, request: RecordedRequest): MockResponse?
}
