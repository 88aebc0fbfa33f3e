package pl.garrofen.feature.more.ui

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface MoreFeature

/** The "default" flavour. */
class DefaultMoreFeature @Inject constructor() : MoreFeature
