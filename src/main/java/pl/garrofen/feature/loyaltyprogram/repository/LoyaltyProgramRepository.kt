/*
 * Fetches one page of the user's points history over Retrofit. A relative path is turned into the
 * endpoint URL, and the page and size are sent as query parameters. The Retrofit
 * Single<Response<...>> then passes through three NetworkRepository transformers in a fixed order,
 * and callers get a Single of the page body.
 */
package pl.garrofen.feature.loyaltyprogram.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.loyalty.NetworkLoyaltyPage
import pl.garrofen.feature.loyaltyprogram.network.model.NetworkLoyaltyActivity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * A page of history entries in the shared NetworkLoyaltyPage wrapper.
 */
typealias NetworkLoyaltyActivities = NetworkLoyaltyPage<NetworkLoyaltyActivity>

interface LoyaltyProgramRepository {
    /** A zero-based page of the user's points history, newest first. */
    fun getActivity(page: Int, size: Int): Single<NetworkLoyaltyActivities>
}

interface LoyaltyProgramService {
    /**
     * Page and size are appended as query parameters. For example, page 2 with size 15 requests
     * ?page=2&size=15.
     */
    @GET
    fun getActivity(@Url url: String, @Query("page") page: Int, @Query("size") size: Int): Single<Response<NetworkLoyaltyActivities>>
}

class LoyaltyProgramRepositoryImpl @Inject constructor(
    private val service: LoyaltyProgramService,
    override val sessionManager: SessionManager
) : NetworkRepository(), LoyaltyProgramRepository {

    /**
     * The order follows the stream types. The first two transformers take Retrofit's Response
     * stream, and after unpackResponseAndHandleErrors the last one works on the page body itself.
     */
    override fun getActivity(page: Int, size: Int): Single<NetworkLoyaltyActivities> =
        service.getActivity(getEndpointUrl("loyalty-program/activity"), page, size)
            .compose(handleNetworkExceptions<NetworkLoyaltyActivities>())
            .compose(unpackResponseAndHandleErrors<NetworkLoyaltyActivities>())
            .compose(handleSessionExpired<NetworkLoyaltyActivities>())
}
