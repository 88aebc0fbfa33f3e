package pl.garrofen.feature.sharedpreferences

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface AppPreferencesFeature

/** The "default" flavour. */
class DefaultAppPreferencesFeature @Inject constructor() : AppPreferencesFeature
