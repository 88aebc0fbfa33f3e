package pl.garrofen.feature.common.deliveryaddress

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface DeliveryTypeFeature

/** The "default" flavour. */
class DefaultDeliveryTypeFeature @Inject constructor() : DeliveryTypeFeature
