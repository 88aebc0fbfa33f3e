/*
 * Retrofit declaration of the contact request. @Url takes the full address per call, and the raw
 * Response reaches the repository for unpacking.
 */
package pl.garrofen.feature.contact.network.service

import io.reactivex.Single
import pl.garrofen.feature.contact.network.model.NetworkContactResponse
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface ContactService {
    @GET
    fun getCompanyContactData(@Url url: String): Single<Response<NetworkContactResponse>>
}
