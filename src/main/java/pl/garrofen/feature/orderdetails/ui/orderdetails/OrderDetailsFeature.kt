package pl.garrofen.feature.orderdetails.ui.orderdetails

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface OrderDetailsFeature

/** The "default" flavour. */
class DefaultOrderDetailsFeature @Inject constructor() : OrderDetailsFeature
