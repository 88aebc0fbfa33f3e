package pl.garrofen.utils

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface TabLayoutHelperFeature

/** The "default" flavour. */
class DefaultTabLayoutHelperFeature @Inject constructor() : TabLayoutHelperFeature
