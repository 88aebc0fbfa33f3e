/*
 * Fetches one page of the user's referrals over Retrofit. The page and size become query
 * parameters on the endpoint URL. The Response stream is then passed through the NetworkRepository
 * transformers, and callers receive the page body as a Single.
 */
package pl.garrofen.feature.loyaltyreferrals.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.loyalty.NetworkLoyaltyPage
import pl.garrofen.feature.loyaltyreferrals.network.model.NetworkReferral
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Referrals delivered in the shared NetworkLoyaltyPage wrapper.
 */
typealias NetworkReferrals = NetworkLoyaltyPage<NetworkReferral>

interface LoyaltyReferralsRepository {
    /** A zero-based page of the people the user referred. */
    fun getReferrals(page: Int, size: Int): Single<NetworkReferrals>
}

interface LoyaltyReferralsService {
    @GET
    fun getReferrals(@Url url: String, @Query("page") page: Int, @Query("size") size: Int): Single<Response<NetworkReferrals>>
}

class LoyaltyReferralsRepositoryImpl @Inject constructor(
    private val service: LoyaltyReferralsService,
    override val sessionManager: SessionManager
) : NetworkRepository(), LoyaltyReferralsRepository {

    /**
     * The transformer order is fixed by the types. Network exceptions and unpacking act on
     * Response<NetworkReferrals>, and session expiry acts on the unpacked page.
     */
    override fun getReferrals(page: Int, size: Int): Single<NetworkReferrals> =
        service.getReferrals(getEndpointUrl("loyalty-program/referrals"), page, size)
            .compose(handleNetworkExceptions<NetworkReferrals>())
            .compose(unpackResponseAndHandleErrors<NetworkReferrals>())
            .compose(handleSessionExpired<NetworkReferrals>())
}
