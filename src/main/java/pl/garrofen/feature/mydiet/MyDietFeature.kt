package pl.garrofen.feature.mydiet

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface MyDietFeature

/** The "default" flavour. */
class DefaultMyDietFeature @Inject constructor() : MyDietFeature
