/*
 * Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
 * The backend's news (paged list and details, with a session or public by company id) and the
 * company contact endpoint, on the news seed (news.json), kept in store["news"].
 */
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import okhttp3.mockwebserver.MockResponse

internal fun Backend.newsRoutes() {
    store.add("news", seed("news"))
    fun list(name: String) = store.getAsJsonObject("news").getAsJsonArray(name).map { it.asJsonObject }
    fun company(id: Long?) = list("companies").firstOrNull { it["companyId"].asLong == id }

    fun newsPage(call: Backend.Call, companyId: Long?): MockResponse {
        company(companyId) ?: return error(404, "No such company: $companyId")
        val items = JsonArray().apply { list("news").filter { it["companyId"].asLong == companyId }.forEach(::add) }
        return json(page(items, call.query("page")?.toInt() ?: 0, call.query("size")?.toInt() ?: 20))
    }

    fun details(id: String, companyId: Long?): MockResponse =
        list("news").firstOrNull { it["id"].asString == id && it["companyId"].asLong == companyId }?.let { json(it) }
            ?: error(404, "No such news: $id")

    fun JsonObject.companyId() = this["companyId"].asLong

    route("GET", "news/web", auth = false) { call -> newsPage(call, call.query("companyId")?.toLongOrNull()) }
    route("GET", "news") { call -> newsPage(call, call.user().companyId()) }
    route("GET", "news/web/(\\d+)", auth = false) { call ->
        details(call.match.groupValues[1], call.query("companyId")?.toLongOrNull())
    }
    route("GET", "news/(\\d+)") { call -> details(call.match.groupValues[1], call.user().companyId()) }
    route("GET", "company/contact") { call ->
        company(call.user().companyId())?.let { json(it) } ?: error(404, "No such company")
    }
}
