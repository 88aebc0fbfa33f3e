package pl.garrofen.feature.main

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface HomeFeature

/** The "default" flavour. */
class DefaultHomeFeature @Inject constructor() : HomeFeature
