package pl.garrofen.feature.deliveryaddress.feature

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface DeliveryAddressFeature

/** The "default" flavour. */
class DefaultDeliveryAddressFeature @Inject constructor() : DeliveryAddressFeature
