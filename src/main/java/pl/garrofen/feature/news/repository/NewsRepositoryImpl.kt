/*
 * Fetches one page of news through one of two services, chosen once at construction by whether a
 * stored access token exists. Each result passes through transformers inherited from
 * NetworkRepository: network exceptions are handled first, then the response is unpacked and its
 * errors handled. Only the authenticated path adds session-expiry handling.
 */
package pl.garrofen.feature.news.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.news.network.model.NetworkNewsResponse
import pl.garrofen.feature.news.network.service.NewsPublicService
import pl.garrofen.feature.news.network.service.NewsService
import pl.garrofen.feature.sharedpreferences.AppPreferences

class NewsRepositoryImpl @Inject constructor(
    private val newsService: NewsService,
    private val newsPublicService: NewsPublicService,
    override val sessionManager: SessionManager,
    appPreferences: AppPreferences
) : NetworkRepository(), NewsRepository {

    // Without an access token the public news endpoint is used.
    private val shouldUsePublicHttpClient = appPreferences.accessToken == null

    /**
     * The flag is read once when the repository is built, so a token stored later does not change
     * the endpoint used by this instance.
     */
    override fun getAllNews(page: Int, size: Int, companyId: Long): Single<NetworkNewsResponse> {
        return if (shouldUsePublicHttpClient) {
            newsPublicService.getAllNews(getEndpointUrl("news/web"), companyId, page, size)
                .compose(handleNetworkExceptions())
                .compose(unpackResponseAndHandleErrors())
        } else {
            // The authenticated call takes only the page and size; companyId is sent to the public
            // endpoint alone.
            newsService.getAllNews(getEndpointUrl("news"), page, size)
                .compose(handleNetworkExceptions())
                .compose(unpackResponseAndHandleErrors())
                .compose(handleSessionExpired())
        }
    }
}
