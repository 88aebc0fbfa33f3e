// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Loyalty program: the signed-in user's points activity (newest first) and referrals, and the
 * rewards of the user's company (cheapest first), each in zero-based pages of `size`. Seeded from
 * loyalty.json, kept in the store under "loyalty".
 */
internal fun Backend.loyaltyRoutes() {
    store.add("loyalty", seed("loyalty"))
    fun items(name: String, owner: String, call: Backend.Call, ownerKey: String = "id"): List<JsonObject> =
        store.getAsJsonObject("loyalty").getAsJsonArray(name).map { it.asJsonObject }
            .filter { it[owner] == call.user()[ownerKey] }
    fun pageOf(call: Backend.Call, items: List<JsonElement>) = json(
        page(JsonArray().apply { items.forEach(::add) }, call.query("page")?.toInt() ?: 0, call.query("size")?.toInt() ?: 20)
    )
    route("GET", "loyalty-program/activity") { call ->
        pageOf(call, items("activities", "userId", call).sortedWith(
            compareByDescending<JsonObject> { it["activityDate"].asString }.thenByDescending { it["id"].asLong }
        ))
    }
    route("GET", "loyalty-program/rewards") { call ->
        pageOf(call, items("rewards", "companyId", call, "companyId").sortedBy { it["points"].asInt })
    }
    route("GET", "loyalty-program/referrals") { call ->
        pageOf(call, items("referrals", "userId", call).sortedByDescending { it["registrationDate"].asString })
    }
}
