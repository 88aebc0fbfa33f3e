// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.time.LocalDate

/**
 * The user's orders (paged) and their details, diet variants' order periods, subscriptions to
 * pause or cancel, and the user panel the orders list refreshes first; on the seed
 * stubs/backend/orders.json, kept in store["orders"].
 */
internal fun Backend.ordersRoutes() {
    val data = seed("orders").asJsonObject.also { store.add("orders", it) }
    fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    fun orders(user: JsonObject) = list("orders").filter { it["userId"].asLong == user["id"].asLong }
    fun order(call: Backend.Call) = orders(call.user()).firstOrNull { it["orderId"].asString == call.match.groupValues[1] }

    route("GET", "v1/orders") { call ->
        val page = call.query("page")?.toIntOrNull() ?: 0
        val size = call.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: return@route error(400, "size must be positive")
        val sorted = JsonArray().apply {
            orders(call.user()).sortedByDescending { it["createdAt"].asString }.forEach { order ->
                add(JsonObject().apply {
                    listOf("orderId", "createdAt", "price", "paymentState").forEach { add(it, order[it]) }
                    add("diets", JsonArray().apply { order.getAsJsonArray("diets").forEach { add(it.asJsonObject["dietName"]) } })
                })
            }
        }
        json(page(sorted, page, size))
    }

    route("GET", "v[12]/orders/(\\d+)") { call -> order(call)?.let(::json) ?: error(404, "No such order") }

    route("GET", "v1/diet-variants/(\\d+)/order-periods") { call ->
        json(JsonArray().apply {
            list("orderPeriods").filter {
                it["dietVariantId"].asString == call.match.groupValues[1] && it["companyId"].asString == call.query("companyId")
            }.forEach(::add)
        })
    }

    fun subscription(call: Backend.Call) = list("subscriptions")
        .firstOrNull { it["subscriptionId"].asString == call.match.groupValues[1] && it["userId"].asLong == call.user()["id"].asLong }
    fun JsonObject.dates(name: String) = getAsJsonArray(name).map { it.asString }
    // Days still to come that are neither cancelled nor (for a pause) already paused.
    fun JsonObject.open(pause: Boolean) = dates("dates").filter {
        LocalDate.parse(it) > LocalDate.now() && it !in dates("cancelledDates") && (!pause || it !in dates("pausedDates"))
    }
    fun datesAnswer(subscription: JsonObject, pause: Boolean) = json(JsonObject().apply {
        add("subscriptionId", subscription["subscriptionId"])
        add("dates", JsonArray().apply { subscription.open(pause).forEach { add(JsonPrimitive(it)) } })
    })

    route("GET", "v1/subscriptions/(\\d+)/(to-pause|cancellable)") { call ->
        subscription(call)?.let { datesAnswer(it, call.match.groupValues[2] == "to-pause") } ?: error(404, "No such subscription")
    }

    route("POST", "v1/subscriptions/(\\d+)/(pause|cancel)") { call ->
        val subscription = subscription(call) ?: return@route error(404, "No such subscription")
        val pause = call.match.groupValues[2] == "pause"
        val open = subscription.open(pause)
        // No dates means every day still open.
        val dates = call.json().getAsJsonArray("dates").map { it.asString }.ifEmpty { open }
        if (dates.isEmpty() || !open.containsAll(dates)) return@route error(400, "These days cannot be changed")
        val target = subscription.getAsJsonArray(if (pause) "pausedDates" else "cancelledDates")
        dates.forEach { target.add(it) }
        if (!pause && subscription.open(false).isEmpty()) subscription.addProperty("status", "CANCELLED")
        json(JsonObject())
    }
}
