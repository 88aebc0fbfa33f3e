package pl.garrofen.feature.login

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface LoginFeature

/** The "default" flavour. */
class DefaultLoginFeature @Inject constructor() : LoginFeature
