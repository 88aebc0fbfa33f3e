package pl.garrofen.utils

import javax.inject.Inject

/** Text helpers for the order summary list (injected and handed to its adapter). */
class StringUtils @Inject constructor()
