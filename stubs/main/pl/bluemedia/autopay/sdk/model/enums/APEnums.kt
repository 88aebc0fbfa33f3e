/* Stand-in for the Blue Media Autopay SDK's enums (see pl.bluemedia.autopay.sdk.Autopay). */
package pl.bluemedia.autopay.sdk.model.enums

enum class APEnvironmentEnum { SANDBOX, PRODUCTION }

enum class APEventEnum { CONTENT_LOADED }

enum class APResultEnum { SUCCESS, SUCCESS_MANY, PENDING, FAILURE }
