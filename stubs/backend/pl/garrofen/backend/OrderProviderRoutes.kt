// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.math.BigDecimal

/**
 * The order flow's data: the company's diet categories and diets, the user's last orders with their
 * diets' ids (store["orders"], seeded by the orders routes), paying an unpaid order again, and a
 * diet's prices, the user's discount, order periods and additions; on the seed
 * stubs/backend/orderprovider.json, kept in store["orderProvider"].
 */
internal fun Backend.orderProviderRoutes() {
    val data = seed("orderprovider").asJsonObject.also { store.add("orderProvider", it) }
    fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }
    fun content(items: List<JsonObject>, vararg fields: String) = JsonObject().apply {
        add("content", JsonArray().apply { items.forEach { item -> add(JsonObject().apply { fields.forEach { add(it, item[it]) } }) } })
    }
    fun Backend.Call.companyId() = query("companyId")?.toLongOrNull() ?: user?.get("companyId")?.asLong
    fun diets(call: Backend.Call) = list("diets").filter { it["companyId"].asLong == call.companyId() }
    fun JsonObject.variants() = getAsJsonArray("variants").map { it.asJsonObject }
    fun JsonObject.caloricVariants() = getAsJsonArray("caloricVariants").map { it.asJsonObject }
    fun userOrders(call: Backend.Call) = store.getAsJsonObject("orders").getAsJsonArray("orders").map { it.asJsonObject }
        .filter { it["userId"].asLong == call.user()["id"].asLong }

    route("GET", "v1/diet-categories", auth = false) { call ->
        call.companyId() ?: return@route error(400, "companyId is required")
        json(content(list("categories").filter { it["companyId"].asLong == call.companyId() }, "dietCategoryId", "name"))
    }

    route("GET", "v1/diets|v1/diet-categories/(\\d+)/diets", auth = false) { call ->
        call.companyId() ?: return@route error(400, "companyId is required")
        val category = call.match.groupValues[1].toLongOrNull()
        json(content(diets(call).filter { category == null || it["dietCategoryId"].asLong == category }, "dietId", "name", "description"))
    }

    // Newest first; each ordered diet is found in the catalogue by its variant and caloric name.
    route("GET", "v2/orders") { call ->
        val page = call.query("page")?.toIntOrNull() ?: 0
        val perPage = call.query("perPage")?.toIntOrNull()?.takeIf { it > 0 } ?: return@route error(400, "perPage must be positive")
        val orders = JsonArray()
        userOrders(call).sortedByDescending { it["createdAt"].asString }.forEach { order ->
            orders.add(JsonObject().apply {
                add("orderId", order["orderId"])
                add("diets", JsonArray().apply {
                    order.getAsJsonArray("diets").map { it.asJsonObject }.forEach { ordered ->
                        val diet = list("diets").firstOrNull { d -> d.variants().any { it["dietVariantId"] == ordered["dietVariantId"] } }
                        val variant = diet?.variants()?.first { it["dietVariantId"] == ordered["dietVariantId"] }
                        val caloric = variant?.caloricVariants()?.firstOrNull { it["caloriesDisplayName"] == ordered["variantName"] }
                        add(JsonObject().apply {
                            add("orderDietId", ordered["orderDietId"])
                            add("dietId", diet?.get("dietId"))
                            add("dietVariantId", ordered["dietVariantId"])
                            add("dietCaloricVariantId", caloric?.get("dietCaloricVariantId"))
                            add("dietName", ordered["dietName"])
                            add("dietVariantName", variant?.get("name"))
                            add("caloriesDisplayName", ordered["variantName"])
                        })
                    }
                })
            })
        }
        json(page(orders, page, perPage))
    }

    route("POST", "v[12]/orders/(\\d+)/retry") { call ->
        val order = userOrders(call).firstOrNull { it["orderId"].asString == call.match.groupValues[1] }
            ?: return@route error(404, "No such order")
        if (order["paymentState"].asString == "PAID") return@route error(400, "This order is already paid")
        val attempt = (order["paymentAttempts"]?.asInt ?: 0) + 1
        order.addProperty("paymentAttempts", attempt)
        json(JsonObject().apply {
            add("orderId", order["orderId"])
            addProperty("paymentUrl", "$baseUrl/payments/${order["orderId"].asLong}?attempt=$attempt")
            add("totalPrice", order["price"])
        })
    }

    route("GET", "v1/diets/(\\d+)/discounts-and-additions", auth = false) { call ->
        val diet = diets(call).firstOrNull { it["dietId"].asString == call.match.groupValues[1] } ?: return@route error(404, "No such diet")
        val variant = diet.variants().firstOrNull { it["dietVariantId"].asString == call.query("dietVariantId") }
        val caloric = variant?.caloricVariants()?.firstOrNull { it["dietCaloricVariantId"].asString == call.query("dietCaloricVariantId") }
            ?: return@route error(404, "No such diet variant")
        if (call.query("deliveryAreaId") == null && call.query("userAddressId") == null) {
            return@route error(400, "A delivery address or a pickup area is required")
        }
        val discount = call.user?.let { user ->
            list("userDiscounts").firstOrNull { it["userId"].asLong == user["id"].asLong && it["dietId"] == diet["dietId"] }
        }
        val additionIds = diet.getAsJsonArray("additionIds").toSet()
        json(JsonObject().apply {
            add("dietName", diet["name"])
            add("dietVariantName", variant["name"])
            listOf("calories", "caloriesDisplayName", "price", "pickupPrice").forEach { add(it, caloric[it]) }
            listOf("userDiscount", "userDiscountAmount").forEach { addProperty(it, discount?.get(it)?.asBigDecimal ?: BigDecimal("0.0")) }
            add("orderPeriods", JsonArray().apply { list("orderPeriods").filter { it["companyId"] == diet["companyId"] }.forEach(::add) })
            add("additions", JsonArray().apply { list("additions").filter { it["id"] in additionIds }.forEach(::add) })
        })
    }
}
