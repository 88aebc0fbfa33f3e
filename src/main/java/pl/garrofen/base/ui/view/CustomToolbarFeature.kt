package pl.garrofen.base.ui.view

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface CustomToolbarFeature

/** The "default" flavour. */
class DefaultCustomToolbarFeature @Inject constructor() : CustomToolbarFeature
