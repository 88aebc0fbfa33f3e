package pl.garrofen.feature.menu

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface MenuFeature

/** The "default" flavour. */
class DefaultMenuFeature @Inject constructor() : MenuFeature
