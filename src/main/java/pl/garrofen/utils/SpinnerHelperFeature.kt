package pl.garrofen.utils

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface SpinnerHelperFeature

/** The "default" flavour. */
class DefaultSpinnerHelperFeature @Inject constructor() : SpinnerHelperFeature
