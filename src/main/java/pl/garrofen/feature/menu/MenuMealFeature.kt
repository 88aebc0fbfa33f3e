package pl.garrofen.feature.menu

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface MenuMealFeature

/** The "default" flavour. */
class DefaultMenuMealFeature @Inject constructor() : MenuMealFeature
