package pl.garrofen.feature.selectdeliverymeals

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface SelectDeliveryMealsFeature

/** The "default" flavour. */
class DefaultSelectDeliveryMealsFeature @Inject constructor() : SelectDeliveryMealsFeature
