package pl.garrofen.feature.orderdetails.ui.dietdetails

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface DietDetailsFeature

/** The "default" flavour. */
class DefaultDietDetailsFeature @Inject constructor() : DietDetailsFeature
