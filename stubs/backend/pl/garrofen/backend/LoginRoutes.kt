// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.UUID

/**
 * Login area: the caterings catalog (caterings of a login, or of a user's phone with the calling
 * code from login.json, kept in store["login"]; here every catering's endpoint is this server),
 * calling codes, password reset via phone (an SMS with a reset link is recorded in
 * store["sentSms"]) and the push device data of the logged-in user.
 */
internal fun Backend.loginRoutes() {
    store.add("login", seed("login"))
    fun list(name: String) = store.getAsJsonObject("login").getAsJsonArray(name).map { it.asJsonObject }
    fun account(userId: Long) = list("accounts").firstOrNull { it["userId"].asLong == userId }
    /** The user's account in each catering it belongs to, as the catalog lists them. */
    fun companies(user: JsonObject): List<JsonObject> {
        val tenantIds = account(user["id"].asLong)?.getAsJsonArray("tenantIds")?.map { it.asLong }
            ?: listOf(user["companyId"].asLong)
        return list("caterings").filter { it["tenantId"].asLong in tenantIds }.map { catering ->
            catering.deepCopy().apply {
                addProperty("endpointUrl", baseUrl)
                addProperty("userId", user["id"].asLong)
            }
        }
    }
    fun usersByPhone(callingCode: String?, phone: String?): List<JsonObject> {
        val digits = phone.orEmpty().filter { it.isDigit() }
        return users().filter { user ->
            account(user["id"].asLong)?.get("countryCallingCode")?.asString == callingCode &&
                user["phone"]?.asString?.filter(Char::isDigit) == digits
        }
    }
    fun catalog(companies: List<JsonObject>) = JsonObject().apply {
        add("companies", JsonArray().apply { companies.forEach(::add) })
    }

    route("GET", "v1/catalog/caterings", auth = false) { call ->
        json(catalog(users().filter { it["login"].asString == call.query("login") }.flatMap(::companies)))
    }
    route("GET", "v1/catalog/caterings/phone", auth = false) { call ->
        json(catalog(usersByPhone(call.query("countryCallingCode"), call.query("phone")).flatMap(::companies)))
    }
    route("GET", "v1/(catalog|mobilny-catering)/calling-codes", auth = false) { json(store.getAsJsonObject("login")["callingCodes"]) }
    route("POST", "v1/mobilny-catering/reset-password/phone", auth = false) { call ->
        val body = call.json()
        val code = body["cateringCode"]?.takeIf { !it.isJsonNull }?.asString
        val found = usersByPhone(body["countryCallingCode"]?.asString, body["phone"]?.asString)
            .flatMap(::companies).filter { code == null || it["code"].asString == code }
        if (found.isEmpty()) error(404, "No account is linked with this phone number")
        else json(JsonArray().apply { found.forEach(::add) })
    }
    route("POST", "v1/mobilny-catering/reset-password/sms", auth = false) { call ->
        val userId = call.json()["userId"].asLong
        val phone = users().firstOrNull { it["id"].asLong == userId }?.get("phone")?.asString
        val account = account(userId)
        if (phone == null || account == null) return@route error(404, "The account has no phone number")
        val sms = JsonObject().apply {
            addProperty("userId", userId)
            addProperty("phone", account["countryCallingCode"].asString + phone)
            addProperty("link", "$baseUrl/reset-password?token=${UUID.randomUUID()}")
        }
        (store.getAsJsonArray("sentSms") ?: JsonArray().also { store.add("sentSms", it) }).add(sms)
        json(mapOf("userId" to userId))
    }
    route("POST", "v1/mobilny-catering/notifications/device-data") { call ->
        val device = call.json()
        val devices = call.user().getAsJsonArray("devices") ?: JsonArray().also { call.user().add("devices", it) }
        devices.removeAll { it.asJsonObject["identifier"] == device["identifier"] }
        devices.add(device)
        json(device)
    }
}
