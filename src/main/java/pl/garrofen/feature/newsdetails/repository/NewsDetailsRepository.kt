/*
 * Contract for loading one news item of a company as a single network model.
 */
package pl.garrofen.feature.newsdetails.repository

import io.reactivex.Single
import pl.garrofen.feature.newsdetails.network.model.NetworkNewsDetails

interface NewsDetailsRepository {
    fun getNewsDetails(id: Long, companyId: Long): Single<NetworkNewsDetails>
}
