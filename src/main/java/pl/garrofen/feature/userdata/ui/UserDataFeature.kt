package pl.garrofen.feature.userdata.ui

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface UserDataFeature

/** The "default" flavour. */
class DefaultUserDataFeature @Inject constructor() : UserDataFeature
