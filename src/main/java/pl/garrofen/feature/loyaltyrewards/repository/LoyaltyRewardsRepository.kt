/*
 * Fetches one page of rewards over Retrofit. The page and size are sent as query parameters to the
 * endpoint URL. The Response stream is then run through the NetworkRepository transformers, and
 * callers receive the page body.
 */
package pl.garrofen.feature.loyaltyrewards.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.loyalty.NetworkLoyaltyPage
import pl.garrofen.feature.loyaltyrewards.network.model.NetworkLoyaltyReward
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Rewards delivered in the shared NetworkLoyaltyPage wrapper.
 */
typealias NetworkLoyaltyRewards = NetworkLoyaltyPage<NetworkLoyaltyReward>

interface LoyaltyRewardsRepository {
    /** A zero-based page of the rewards of the user's catering. */
    fun getRewards(page: Int, size: Int): Single<NetworkLoyaltyRewards>
}

interface LoyaltyRewardsService {
    @GET
    fun getRewards(@Url url: String, @Query("page") page: Int, @Query("size") size: Int): Single<Response<NetworkLoyaltyRewards>>
}

class LoyaltyRewardsRepositoryImpl @Inject constructor(
    private val service: LoyaltyRewardsService,
    override val sessionManager: SessionManager
) : NetworkRepository(), LoyaltyRewardsRepository {

    /**
     * Transformer order matters. The first two take the Response<NetworkLoyaltyRewards> stream,
     * and session expiry handling sees the unpacked page.
     */
    override fun getRewards(page: Int, size: Int): Single<NetworkLoyaltyRewards> =
        service.getRewards(getEndpointUrl("loyalty-program/rewards"), page, size)
            .compose(handleNetworkExceptions<NetworkLoyaltyRewards>())
            .compose(unpackResponseAndHandleErrors<NetworkLoyaltyRewards>())
            .compose(handleSessionExpired<NetworkLoyaltyRewards>())
}
