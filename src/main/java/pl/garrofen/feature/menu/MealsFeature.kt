package pl.garrofen.feature.menu

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface MealsFeature

/** The "default" flavour. */
class DefaultMealsFeature @Inject constructor() : MealsFeature
