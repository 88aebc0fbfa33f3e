package pl.garrofen.feature.dietconfiguration

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface DietConfigurationFeature

/** The "default" flavour. */
class DefaultDietConfigurationFeature @Inject constructor() : DietConfigurationFeature
