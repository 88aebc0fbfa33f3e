// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.math.BigDecimal
import java.math.RoundingMode

/*
 * The order summary's endpoints. Orders are priced here from the request and the seeded price
 * lists (ordersummary.json, kept in store["orderSummary"]): diets per delivery day, additions by
 * their type, delivery per delivery day of the area, the promo or referral code, points and
 * deposits; points are counted by the company's loyalty settings (store["company"]). Placed orders
 * (in store.summaryOrders) and new guest accounts are stored.
 */
internal fun Backend.orderSummaryRoutes() {
    store.add("orderSummary", seed("ordersummary"))
    fun list(name: String) = store.getAsJsonObject("orderSummary").getAsJsonArray(name).map { it.asJsonObject }
    fun JsonObject.dec(name: String): BigDecimal = get(name)?.takeUnless { it.isJsonNull }?.asBigDecimal ?: BigDecimal.ZERO
    fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.asLong
    fun JsonObject.str(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
    fun JsonObject.array(name: String): List<JsonElement> = get(name)?.takeUnless { it.isJsonNull }?.asJsonArray?.toList().orEmpty()
    fun loyalty() = store.getAsJsonObject("company").getAsJsonObject("loyaltyProgram")
    fun JsonObject.on(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asBoolean == true

    fun deliveryCost(areaId: Long?, days: Set<String>): BigDecimal =
        list("deliveryAreas").firstOrNull { it.long("deliveryAreaId") == areaId }?.dec("pricePerDay")
            ?.multiply(days.size.toBigDecimal()) ?: BigDecimal.ZERO

    fun areaOfAddress(user: JsonObject?, addressId: Long?): Long? = list("userAddresses")
        .firstOrNull { it.long("userAddressId") == addressId && it.long("userId") == user?.long("id") }?.long("deliveryAreaId")

    /** Diets and additions of an order; 400 when a diet or addition is not sold. */
    fun productsPrice(diets: List<JsonObject>): BigDecimal? = diets.fold(BigDecimal.ZERO) { sum, diet ->
        val days = diet.array("deliveryDates").size.toBigDecimal()
        val perDay = list("dietPrices").firstOrNull { it.long("dietCaloricVariantId") == diet.long("dietCaloricVariantId") }
            ?.dec("pricePerDay") ?: return null
        diet.array("additions").map { it.asJsonObject }.fold(sum.add(perDay.multiply(days))) { total, addition ->
            val offer = list("additions").firstOrNull { it.long("additionId") == addition.long("additionId") } ?: return null
            val count = addition.dec("multiplier")
            total.add(
                when (offer.str("type")) {
                    "DIET" -> offer.dec("price").multiply(days)
                    "DIET_MULTIPLE" -> offer.dec("price").multiply(days).multiply(count)
                    else -> offer.dec("price").multiply(count)
                }.setScale(2, RoundingMode.HALF_UP)
            )
        }
    }

    fun promoCode(code: String?): JsonObject? = list("promoCodes").firstOrNull { it.str("code") == code }

    fun discounted(price: BigDecimal, promo: JsonObject): BigDecimal = when (promo.str("discountType")) {
        "PERCENTAGE" -> price.subtract(price.multiply(promo.dec("discount")).divide(BigDecimal(100)))
        else -> price.subtract(promo.dec("discount"))
    }.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP)

    fun depositsPrice(order: JsonObject): BigDecimal {
        val ids = order.array("depositIds") + order.array("diets").flatMap { it.asJsonObject.array("depositIds") }
        return ids.map { id -> list("deposits").firstOrNull { it.long("refundableDepositId") == id.asLong }?.dec("price") ?: BigDecimal.ZERO }
            .fold(BigDecimal.ZERO, BigDecimal::add)
    }

    /** Prices, stores and answers an order; [account] is the customer, whose points change. */
    fun placeOrder(order: JsonObject, account: JsonObject?, areaId: Long?, newAccountPoints: Int): Any {
        val loyalty = loyalty()
        val diets = order.array("diets").map { it.asJsonObject }
        if (diets.isEmpty()) return error(400, "The order has no diets")
        val products = productsPrice(diets) ?: return error(400, "A diet or addition is not sold")
        val days = diets.flatMap { it.array("deliveryDates").map(JsonElement::getAsString) }.toSet()
        var price = products.add(if (order.str("deliveryMethod") == "DELIVERY") deliveryCost(areaId, days) else BigDecimal.ZERO)
        order.str("promoCode")?.let { code -> price = discounted(price, promoCode(code) ?: return error(404, "Unknown promo code")) }
        order.str("referenceCode")?.let { code ->
            val percent = list("referrers").firstOrNull { it.str("refCode") == code }?.dec("referenceDiscountPercent")
                ?: return error(404, "Unknown referral code")
            price = price.subtract(price.multiply(percent)).setScale(2, RoundingMode.HALF_UP)
        }
        var points = account?.get("loyaltyPoints")?.asInt ?: 0
        if (order.get("usePoints")?.asBoolean == true) {
            val rate = loyalty.dec("payByPointsExchangeRate")
            val paid = order.dec("pointsValue").min(price).min(points.toBigDecimal().divide(rate, 2, RoundingMode.DOWN))
            price = price.subtract(paid)
            points -= paid.multiply(rate).setScale(0, RoundingMode.UP).toInt()
        }
        // Points are earned only on an account: the signed-in user's or the one made with the order,
        // for the price, a new account and an accepted marketing agreement, as the program allows.
        val marketingIds = store.getAsJsonObject("company").array("agreements").map { it.asJsonObject }
            .filter { it.str("agreementType") == "MARKETING_AGREEMENT" }.map { it.long("id") }
        val accepted = order.array("agreements").map { it.asJsonObject }.filter { it.on("accepted") }.map { it.long("id") }
        val marketingPoints = if (accepted.any { it in marketingIds }) loyalty.dec("marketingAgreementPoints").toInt() else 0
        val orderPoints = if (loyalty.on("orderPointsEnabled"))
            price.setScale(0, RoundingMode.DOWN).multiply(loyalty.dec("orderPointsExchangeRate")).toInt() else 0
        val added = if (account == null || !loyalty.on("loyaltyProgramEnabled")) 0 else orderPoints + newAccountPoints + marketingPoints
        points += added
        account?.addProperty("loyaltyPoints", points)
        val total = price.add(depositsPrice(order)).setScale(2, RoundingMode.HALF_UP)
        val paymentType = order.getAsJsonObject("payment").str("paymentType") ?: "ONLINE"
        val orders = store.getAsJsonArray("summaryOrders") ?: JsonArray().also { store.add("summaryOrders", it) }
        val orderId = orders.size() + 1L
        orders.add(order.deepCopy().apply {
            addProperty("orderId", orderId)
            addProperty("totalPrice", total)
            addProperty("userId", account?.long("id"))
        })
        return mapOf(
            "orderId" to orderId,
            "paymentType" to paymentType,
            "paymentUrl" to if (paymentType == "ONLINE" && total.signum() > 0) "$baseUrl/payments/$orderId" else null,
            "totalPrice" to total,
            "addedLoyaltyPoints" to added,
            "loyaltyPoints" to points,
        )
    }

    fun answer(result: Any) = if (result is okhttp3.mockwebserver.MockResponse) result else json(result)

    route("GET", "deposits", auth = false) { call ->
        json(mapOf("deposits" to list("deposits").filter { it.long("companyId") == call.query("companyId")?.toLong() }))
    }
    route("GET", "users/stripe-payment-methods") { call ->
        json(list("stripeCards").filter { it.long("userId") == call.user().long("id") })
    }
    route("POST", "orders/delivery-cost", auth = false) { call ->
        val body = call.json()
        val days = body.array("diets").flatMap { diet -> diet.asJsonObject.array("deliveryDays").map(JsonElement::getAsString) }.toSet()
        val areaId = body.long("deliveryAreaId") ?: areaOfAddress(call.user, body.long("deliveryAddressId"))
        val cost = if (body.str("deliveryMethod") == "DELIVERY") deliveryCost(areaId, days) else BigDecimal.ZERO
        json(mapOf("deliveryCost" to cost.setScale(2)))
    }
    route("PUT", "orders/promo-code", auth = false) { call ->
        val body = call.json()
        val promo = promoCode(body.str("promoCode")) ?: return@route error(404, "Unknown promo code")
        json(mapOf(
            "discountType" to promo.str("discountType"),
            "discount" to promo.dec("discount"),
            "discountedPrice" to discounted(body.dec("desiredPrice"), promo),
        ))
    }
    route("GET", "companies/web/referrer", auth = false) { call ->
        list("referrers").firstOrNull { it.str("refCode") == call.query("refCode") }
            ?.let { json(mapOf("referenceDiscountPercent" to it.dec("referenceDiscountPercent"))) }
            ?: error(404, "Unknown referral code")
    }
    route("POST", "users/login-availability", auth = false) { call ->
        val login = call.json().str("login")
        if (users().any { it.str("login") == login }) error(412, "An account with this login exists") else json(JsonObject())
    }
    route("POST", "orders") { call ->
        val order = call.json()
        answer(placeOrder(order, call.user(), areaOfAddress(call.user, order.long("deliveryAddressId")), 0))
    }
    route("POST", "orders/web", auth = false) { call ->
        val order = call.json()
        var account: JsonObject? = null
        if (order.get("createUser")?.asBoolean == true) {
            val login = order.str("email")
            if (users().any { it.str("login") == login }) return@route error(412, "An account with this login exists")
            account = JsonObject().apply {
                addProperty("id", users().maxOf { it.long("id") ?: 0L } + 1)
                addProperty("login", login)
                addProperty("password", order.str("password"))
                addProperty("firstName", order.str("firstName"))
                addProperty("lastName", order.str("lastName"))
                addProperty("loyaltyPoints", 0)
            }
            store.getAsJsonArray("users").add(account)
        }
        val areaId = order.getAsJsonObject("address")?.long("deliveryAreaId")
        answer(placeOrder(order, account, areaId, if (account != null) loyalty().dec("createAccountPoints").toInt() else 0))
    }
}
