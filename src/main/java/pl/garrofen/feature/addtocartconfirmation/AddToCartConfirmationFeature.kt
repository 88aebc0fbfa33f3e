package pl.garrofen.feature.addtocartconfirmation

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface AddToCartConfirmationFeature

/** The "default" flavour. */
class DefaultAddToCartConfirmationFeature @Inject constructor() : AddToCartConfirmationFeature
