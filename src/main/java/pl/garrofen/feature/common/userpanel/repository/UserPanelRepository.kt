package pl.garrofen.feature.common.userpanel.repository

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
import pl.garrofen.feature.common.userpanel.model.NetworkUserPanelResponse
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url

interface UserPanelRepository {
    fun getUserPanel(): Single<NetworkUserPanelResponse>
}

interface UserPanelService {
    @GET
    fun getUserPanel(@Url url: String): Single<Response<NetworkUserPanelResponse>>
}

class UserPanelRepositoryImpl @Inject constructor(
    private val service: UserPanelService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), UserPanelRepository {

    override fun getUserPanel(): Single<NetworkUserPanelResponse> =
        service.getUserPanel(getEndpointUrl("v1/user-panel"))
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
            .subscribeOn(Schedulers.io())
}

@Module
@InstallIn(SingletonComponent::class)
object UserPanelRepositoryModule {
    @Provides
    fun provideUserPanelService(retrofit: Retrofit): UserPanelService = retrofit.create(UserPanelService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindUserPanelRepository(impl: UserPanelRepositoryImpl): UserPanelRepository
    }
}
