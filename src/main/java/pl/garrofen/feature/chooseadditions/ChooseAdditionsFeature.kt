package pl.garrofen.feature.chooseadditions

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface ChooseAdditionsFeature

/** The "default" flavour. */
class DefaultChooseAdditionsFeature @Inject constructor() : ChooseAdditionsFeature
