/* Stand-in for the Blue Media Autopay SDK's model classes (see pl.bluemedia.autopay.sdk.Autopay). */
package pl.bluemedia.autopay.sdk.model

import pl.bluemedia.autopay.sdk.model.enums.APEnvironmentEnum
import pl.bluemedia.autopay.sdk.model.enums.APEventEnum
import pl.bluemedia.autopay.sdk.model.enums.APResultEnum

class APConfig(val token: String, val serviceId: String, val acceptorId: String, val environment: APEnvironmentEnum)

class APResult(val result: APResultEnum?)

class APEvent(val event: APEventEnum)

class APError(val error: String, val message: String)
