package pl.garrofen.utils

import javax.inject.Inject

/** Per-flavour behaviour of this feature, picked by FlavorModule. */
interface WebViewHelperFeature

/** The "default" flavour. */
class DefaultWebViewHelperFeature @Inject constructor() : WebViewHelperFeature
