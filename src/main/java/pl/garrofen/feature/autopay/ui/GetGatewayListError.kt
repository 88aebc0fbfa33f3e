package pl.garrofen.feature.autopay.ui

/** Reported to Crashlytics when an Autopay payment fails in the payment SDK. */
class GetGatewayListError : Exception()
