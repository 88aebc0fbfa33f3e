/*
 * Saves a diet owner's ingredient exclusions. The implementation sends the body with PUT to the
 * diet-owners endpoint and passes the reply through the base class's network-error, unpack and
 * session-expired transformers, in that order, so the Single yields the stored owner.
 */
package pl.garrofen.feature.common.dietowner.repository

import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.common.dietowner.network.model.NetworkEditDietOwnerBody
import pl.garrofen.feature.common.userprofile.network.model.NetworkDietOwner
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PUT
import retrofit2.http.Url

interface DietOwnerRepository {
    /** Answers the diet owner as stored after the change. */
    fun editDietOwner(body: NetworkEditDietOwnerBody): Single<NetworkDietOwner>
}

interface DietOwnerService {
    @PUT
    fun editDietOwner(@Url url: String, @Body body: NetworkEditDietOwnerBody): Single<Response<NetworkDietOwner>>
}

class DietOwnerRepositoryImpl @Inject constructor(
    private val service: DietOwnerService,
    override val sessionManager: SessionManager
) : NetworkRepository(), DietOwnerRepository {

    /**
     * The first two transformers work on Response<NetworkDietOwner> and the last on the unpacked
     * owner, so their order is fixed; unlike getDiets, no scheduler is set here.
     */
    override fun editDietOwner(body: NetworkEditDietOwnerBody): Single<NetworkDietOwner> =
        service.editDietOwner(getEndpointUrl("users/diet-owners"), body)
            .compose(handleNetworkExceptions<NetworkDietOwner>())
            .compose(unpackResponseAndHandleErrors<NetworkDietOwner>())
            .compose(handleSessionExpired<NetworkDietOwner>())
}
