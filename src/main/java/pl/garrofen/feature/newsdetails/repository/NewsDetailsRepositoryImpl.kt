/*
 * Fetches one news item's details through either a public or an authenticated service, chosen by
 * whether an access token was stored when the repository was created. Both paths run the response
 * through the inherited network-exception and unpacking transformers, in that order. Only the
 * authenticated path then applies session-expiry handling.
 */
package pl.garrofen.feature.newsdetails.repository

import io.reactivex.Single
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.newsdetails.network.model.NetworkNewsDetails
import pl.garrofen.feature.newsdetails.network.service.NewsDetailsPublicService
import pl.garrofen.feature.newsdetails.network.service.NewsDetailsService
import pl.garrofen.feature.sharedpreferences.AppPreferences
import javax.inject.Inject

class NewsDetailsRepositoryImpl @Inject constructor(
    private val newsDetailsService: NewsDetailsService,
    private val newsDetailsPublicService: NewsDetailsPublicService,
    appPreferences: AppPreferences,
    override val sessionManager: SessionManager
) : NetworkRepository(), NewsDetailsRepository {

    /**
     * Read once at construction, so a token saved or cleared later does not switch the client this
     * instance uses.
     */
    private val shouldUsePublicHttpClient = appPreferences.accessToken == null

    override fun getNewsDetails(id: Long, companyId: Long): Single<NetworkNewsDetails> =
        if (shouldUsePublicHttpClient) {
            // The public endpoint puts the id under "news/web/" (id 42 gives "news/web/42") and
            // needs the company id passed explicitly.
            newsDetailsPublicService.getNewsDetails(
                url = getEndpointUrl(method = "news/web/$id"),
                companyId = companyId
            )
                .compose(handleNetworkExceptions())
                .compose(unpackResponseAndHandleErrors())
        } else {
            // The authenticated call takes only the id, so companyId is not sent on this path.
            newsDetailsService.getNewsDetails(url = getEndpointUrl(method = "news/$id"))
                .compose(handleNetworkExceptions())
                .compose(unpackResponseAndHandleErrors())
                .compose(handleSessionExpired())
        }
}
