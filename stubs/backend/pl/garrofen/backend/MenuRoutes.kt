// Part of the backend stand-in (Backend.kt) for the catering company's REST backend.
package pl.garrofen.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Day menus of the user's ordered diets (choosing dishes per meal slot), dish ratings and survey
 * answers, on the seed stubs/backend/menu.json, kept in store["menu"].
 */
internal fun Backend.menuRoutes() {
    val menu = seed("menu").asJsonObject.also { store.add("menu", it) }
    fun days(user: JsonObject) = menu.getAsJsonArray("orderDiets").map { it.asJsonObject }
        .filter { it["userId"].asLong == user["id"].asLong }
        .flatMap { diet -> diet.getAsJsonArray("days").map { diet to it.asJsonObject } }
    fun slot(user: JsonObject, orderDayMealId: Long) = days(user).firstNotNullOfOrNull { (_, day) ->
        day.getAsJsonArray("meals").map { it.asJsonObject }.firstOrNull { it["orderDayMealId"].asLong == orderDayMealId }
            ?.let { day to it }
    }
    fun dish(slot: JsonObject, dishId: Long) = JsonObject().apply {
        val rating = menu.getAsJsonArray("ratings").map { it.asJsonObject }
            .firstOrNull { it["orderDayMealId"].asLong == slot["orderDayMealId"].asLong && it["mealDishId"].asLong == dishId }
        menu.getAsJsonArray("dishes").map { it.asJsonObject }.first { it["mealDishId"].asLong == dishId }
            .entrySet().forEach { (k, v) -> add(k, v) }
        addProperty("defaultDish", slot["dishIds"].asJsonArray.first().asLong == dishId)
        addProperty("selected", slot["selectedDishId"].asLong == dishId)
        addProperty("reviewed", rating != null)
        rating?.let { add("rating", it["rating"]); add("comment", it["comment"]) }
    }

    route("GET", "v1/order-diets/(\\d+)/menu/([0-9-]+)") { call ->
        val (orderDietId, date) = call.match.destructured
        val day = days(call.user()).firstOrNull { (diet, day) ->
            diet["orderDietId"].asString == orderDietId && day["date"].asString == date &&
                day["orderDayId"].asString == call.query("orderDayId")
        }?.second ?: return@route error(404, "No such order day")
        json(JsonObject().apply {
            listOf("reviewable", "showDishPhotosInMenu", "showIngredientsAndAllergensInMenu").forEach { add(it, day[it]) }
            add("dietVariantMeals", JsonArray().apply {
                day.getAsJsonArray("meals").map { it.asJsonObject }.sortedBy { it["sortOrder"].asInt }.forEach { slot ->
                    add(slot.deepCopy().apply {
                        remove("dishIds"); remove("selectedDishId")
                        addProperty("showNutrients", false)
                        add("dishes", JsonArray().apply { slot["dishIds"].asJsonArray.forEach { add(dish(slot, it.asLong)) } })
                    })
                }
            })
        })
    }

    route("PUT", "v1/order-day-meals/(\\d+)/dishes/(\\d+)") { call ->
        val (orderDayMealId, dishId) = call.match.destructured.toList().map { it.toLong() }
        val (_, slot) = slot(call.user(), orderDayMealId) ?: return@route error(404, "No such meal")
        when {
            !slot["availableForDishChange"].asBoolean -> error(412, "This meal can no longer be changed")
            slot["dishIds"].asJsonArray.none { it.asLong == dishId } -> error(404, "No such dish in this meal")
            else -> {
                slot.addProperty("selectedDishId", dishId)
                json(dish(slot, dishId))
            }
        }
    }

    route("POST", "v1/order-day-meals/(\\d+)/dishes/(\\d+)/rating") { call ->
        val (orderDayMealId, dishId) = call.match.destructured.toList().map { it.toLong() }
        val user = call.user()
        val (day, slot) = slot(user, orderDayMealId) ?: return@route error(404, "No such meal")
        val body = call.json()
        val rating = body["rating"].asFloat
        when {
            !day["reviewable"].asBoolean -> error(400, "This day cannot be rated yet")
            slot["selectedDishId"].asLong != dishId -> error(400, "Only the dish served can be rated")
            rating < 1 || rating > 5 -> error(400, "A rating is 1 to 5")
            dish(slot, dishId)["reviewed"].asBoolean -> error(400, "This dish is already rated")
            else -> {
                menu.getAsJsonArray("ratings").add(JsonObject().apply {
                    addProperty("orderDayMealId", orderDayMealId)
                    addProperty("mealDishId", dishId)
                    addProperty("rating", rating)
                    add("comment", body["comment"])
                })
                val points = (user["loyaltyPoints"]?.asInt ?: 0) + menu["ratingPoints"].asInt
                user.addProperty("loyaltyPoints", points)
                json(mapOf("rating" to rating, "comment" to body["comment"]?.takeIf { it.isJsonPrimitive }?.asString, "loyaltyPoints" to points))
            }
        }
    }

    route("POST", "v1/surveys/(\\d+)/answers") { call ->
        val survey = menu.getAsJsonArray("surveys").map { it.asJsonObject }
            .firstOrNull { it["surveyId"].asString == call.match.groupValues[1] } ?: return@route error(404, "No such survey")
        val questions = survey.getAsJsonArray("questions").map { it.asJsonObject["questionId"].asLong }.toSet()
        val answers = call.json().getAsJsonArray("answers").map { it.asJsonObject }
        when {
            answers.map { it["questionId"].asLong }.toSet() != questions -> error(400, "Every question needs one answer")
            answers.any { it["answer"].asString.isBlank() } -> error(400, "An answer is empty")
            else -> {
                survey.getAsJsonArray("answers").add(JsonObject().apply {
                    addProperty("userId", call.user()["id"].asLong)
                    add("answers", JsonArray().apply { answers.forEach(::add) })
                })
                json(JsonObject())
            }
        }
    }
}
