// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

/**
 * The user's server-side notification switches (ending order, delivery, meal selection). They are
 * kept on the company the user panel sends (as its user*NotificationsEnabled fields), so a panel
 * refresh hands the app back the stored choices.
 */
internal fun Backend.remindersRoutes() {
    route("PUT", "notifications/settings") { call ->
        val body = call.json()
        val field = NOTIFICATION_FIELDS[body["name"]?.takeIf { it.isJsonPrimitive }?.asString]
        val active = body["active"]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
        if (field == null || active == null) return@route error(400, "Unknown notification or state")
        val company = store.getAsJsonObject("company")
        company.addProperty(field, active)
        json(company)
    }
}

private val NOTIFICATION_FIELDS = mapOf(
    "ENDING_ORDER_NOTIFICATION" to "userEndingOrderNotificationsEnabled",
    "DELIVERY_NOTIFICATION" to "userDeliveryNotificationsEnabled",
    "MEALS_SELECTION_NOTIFICATION" to "userMealsSelectionNotificationsEnabled",
)
