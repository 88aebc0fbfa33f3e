package pl.garrofen.feature.ratefood

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface RateFoodFeature

/** The "default" flavour. */
class DefaultRateFoodFeature @Inject constructor() : RateFoodFeature
