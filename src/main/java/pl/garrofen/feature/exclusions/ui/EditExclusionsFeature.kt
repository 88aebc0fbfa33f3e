package pl.garrofen.feature.exclusions.ui

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface EditExclusionsFeature

/** The "default" flavour. */
class DefaultEditExclusionsFeature @Inject constructor() : EditExclusionsFeature
