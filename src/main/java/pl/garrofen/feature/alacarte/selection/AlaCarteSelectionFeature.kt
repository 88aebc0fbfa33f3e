package pl.garrofen.feature.alacarte.selection

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface AlaCarteSelectionFeature

/** The "default" flavour. */
class DefaultAlaCarteSelectionFeature @Inject constructor() : AlaCarteSelectionFeature
