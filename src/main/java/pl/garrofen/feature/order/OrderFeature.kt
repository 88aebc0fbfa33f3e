package pl.garrofen.feature.order

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface OrderFeature

/** The "default" flavour. */
class DefaultOrderFeature @Inject constructor() : OrderFeature
