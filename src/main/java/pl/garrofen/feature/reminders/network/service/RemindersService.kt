/*
 * Retrofit interface for switching one server notification; the caller supplies the full URL and
 * the body carries the code and the on/off flag.
 */
package pl.garrofen.feature.reminders.network.service

import io.reactivex.Single
import pl.garrofen.feature.reminders.network.model.NotificationUpdateRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

interface RemindersService {
    @PUT
    fun updateNotificationState(
        @Url url: String,
        @Body request: NotificationUpdateRequest
    ): Single<Response<Unit>>
}
