package pl.garrofen.utils

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface DietInfoHelperFeature

/** The "default" flavour. */
class DefaultDietInfoHelperFeature @Inject constructor() : DietInfoHelperFeature
