package pl.garrofen.feature.common.catalog.network

import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** The catalog of caterings: which caterings a login or a phone number has an account in. */
interface CatalogService {
    @GET
    fun getCaterings(@Url url: String, @Query("login") login: String): Single<Response<NetworkCateringsCatalog>>

    @GET
    fun getCateringsByPhone(
        @Url url: String,
        @Query("countryCallingCode") countryCallingCode: String,
        @Query("phone") phone: String
    ): Single<Response<NetworkCateringsCatalog>>

    @GET
    fun getCallingCodes(@Url url: String): Single<Response<List<NetworkCallingCode>>>
}

data class NetworkCateringsCatalog(val companies: List<NetworkCatalogCompany>)

/** One catering the user has an account in; [userId] is that account. */
data class NetworkCatalogCompany(
    val tenantId: Long,
    val name: String,
    val code: String?,
    val endpointUrl: String?,
    val userId: Long
)

data class NetworkCallingCode(val countryCallingCode: String, val countryCode: String)
