package pl.garrofen.feature.common

/** Which of a dish's ingredients and allergens the company shows in the menu. */
enum class IngredientsAllergensShowPolicy {
    HIDDEN,
    INGREDIENTS,
    ALLERGENS,
    INGREDIENTS_AND_ALLERGENS,
}
