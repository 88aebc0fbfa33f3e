/* Stand-in for the Blue Media Autopay SDK's configuration error (see pl.bluemedia.autopay.sdk.Autopay). */
package pl.bluemedia.autopay.sdk.model.exceptions

class APConfigurationException(message: String) : Exception(message)
