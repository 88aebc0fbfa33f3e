package pl.garrofen.feature.chooseadiet

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface ChooseADietFeature

/** The "default" flavour. */
class DefaultChooseADietFeature @Inject constructor() : ChooseADietFeature
