package pl.garrofen.feature.menupreview

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface MenuPreviewMealFeature

/** The "default" flavour. */
class DefaultMenuPreviewMealFeature @Inject constructor() : MenuPreviewMealFeature
