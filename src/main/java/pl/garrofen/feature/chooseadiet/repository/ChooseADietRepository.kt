/*
 * Fetches the diets of the company stored in the session. The implementation calls the Retrofit
 * service with the company id from the app preferences, passes the response through the base
 * class's error transformers and subscribes on the IO scheduler. The module provides the service
 * and binds the interface.
 */
package pl.garrofen.feature.chooseadiet.repository

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.order.network.model.NetworkDiet
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

/** The diets the stored company offers. */
interface ChooseADietRepository {
    fun getDiets(): Single<NetworkChooseADietList>
}

data class NetworkChooseADietList(val content: List<NetworkDiet>)

interface ChooseADietService {
    @GET
    fun getDiets(@Url url: String, @Query("companyId") companyId: Long): Single<Response<NetworkChooseADietList>>
}

class ChooseADietRepositoryImpl @Inject constructor(
    private val service: ChooseADietService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), ChooseADietRepository {

    /**
     * The company id is read when getDiets() is called, not at subscription. Keep the transformer
     * order: the first two take Response<T>, unpackResponseAndHandleErrors yields the body, and
     * handleSessionExpired works on that body.
     */
    override fun getDiets(): Single<NetworkChooseADietList> =
        service.getDiets(getEndpointUrl("v1/diets"), sessionManager.appPreferences.companyStorage.companyId)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
            .subscribeOn(Schedulers.io())
}

@Module
@InstallIn(SingletonComponent::class)
object ChooseADietRepositoryModule {
    @Provides
    fun provideChooseADietService(retrofit: Retrofit): ChooseADietService = retrofit.create(ChooseADietService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindChooseADietRepository(impl: ChooseADietRepositoryImpl): ChooseADietRepository
    }
}
