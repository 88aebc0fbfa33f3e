// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonObject

/**
 * The signed-in user's profile (read, update), panel and diet owners, and the company's public
 * data (the company from userdata.json; colours and logo of the panel come from it).
 */
internal fun Backend.userRoutes() {
    store.add("company", seed("userdata").asJsonObject["company"])
    val company = store.getAsJsonObject("company")

    route("GET", "users/profile") { call -> json(profile(call.user())) }
    route("PUT", "users/profile") { call ->
        val user = call.user()
        val body = call.json()
        val email = body["email"].asString
        if (users().any { it !== user && it["email"]?.asString.equals(email, ignoreCase = true) }) {
            return@route error(412, "Email already in use")
        }
        listOf("firstName", "lastName", "email", "phone").forEach { user.add(it, body[it]) }
        body["invoiceData"]?.takeIf { it.isJsonObject }?.let { user.add("invoiceData", it) }
        json(JsonObject())
    }
    route("GET", "users/panel") { call ->
        val user = call.user()
        json(JsonObject().apply {
            add("userId", user["id"])
            listOf("login", "firstName", "lastName", "code", "activeDiets").forEach { add(it, user[it]) }
            listOf("backgroundColor", "foregroundColor", "logo").forEach { add(it, company[it]) }
            add("company", company)
        })
    }
    route("GET", "companies/web", auth = false) { json(company) }
    route("PUT", "users/diet-owners") { call ->
        val body = call.json()
        val owner = call.user().getAsJsonArray("dietOwners").map { it.asJsonObject }
            .firstOrNull { it["id"].asLong == body["userId"].asLong }
            ?: return@route error(404, "No such diet owner")
        owner.add("exclusions", body["exclusions"])
        json(owner)
    }
}

private fun profile(user: JsonObject) = JsonObject().apply {
    listOf("id", "firstName", "lastName", "email", "phone", "loyaltyPoints", "dietOwners", "invoiceData")
        .forEach { add(it, user[it]) }
}
