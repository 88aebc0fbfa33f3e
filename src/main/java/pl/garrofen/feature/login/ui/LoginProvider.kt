/*
 * Runs the login steps the UI needs: token login, catering lookup by login and company data
 * lookup. login subscribes on the IO scheduler, writes the returned tokens and endpoint to
 * AppPreferences, and only then posts Success to a single LiveData that every call returns.
 * fetchUserCaterings returns a Single, limited to the tenant ids in the build config when those
 * are set, and delivers its result on the main thread. The owner has to call dispose to drop
 * pending login subscriptions.
 */
package pl.garrofen.feature.login.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import pl.garrofen.BuildConfig
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.data.api.ApiResult
import pl.garrofen.feature.common.catalog.repository.CatalogRepository
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.userpanel.repository.UserPanelPublicRepository
import pl.garrofen.feature.login.repository.StartRepository
import pl.garrofen.feature.login.ui.mapper.UserCateringNetworkCatalogMapper
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering
import pl.garrofen.feature.sharedpreferences.AppPreferences
import timber.log.Timber

class LoginProvider @Inject constructor(
    private val loginRepository: StartRepository,
    private val catalogRepository: CatalogRepository,
    private val appPreferences: AppPreferences,
    private var userCateringNetworkCatalogMapper: UserCateringNetworkCatalogMapper,
    private val userPanelPublicRepository: UserPanelPublicRepository,
) {

    /**
     * Holds every login subscription until dispose clears them.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * One instance reused across calls, so observers of an earlier login also see later states.
     */
    private val loginState = MutableLiveData<FetchState<Unit>>()

    fun login(query: LoginData): LiveData<FetchState<Unit>> {
        // postValue lets login be called from any thread; the Progress state is delivered
        // asynchronously.
        loginState.postValue(FetchState.Progress())
        compositeDisposable += loginRepository.login(
            login = query.login,
            password = query.password,
            deviceId = query.deviceId,
            dynamicUrl = query.endpointUrl
        )
            .subscribeOn(Schedulers.io())
            .map {
                // The tokens are saved inside map on the IO thread, before Success is posted, so
                // observers reacting to Success can already read them.
                appPreferences.accessToken = it.accessToken
                appPreferences.refreshToken = it.refreshToken
                // expiresIn is added unchanged to the current epoch milliseconds, e.g. now 1000
                // plus 3600 gives 4600.
                appPreferences.accessTokenExpirationTime =
                    System.currentTimeMillis() + it.expiresIn
                // Stored even when null, replacing any earlier dynamic endpoint.
                appPreferences.dynamicEndpointUrl = query.endpointUrl
                it
            }
            .subscribeBy(
                onSuccess = { loginState.postValue(FetchState.Success(Unit)) },
                onError = {
                    Timber.e("FetchState Error: $it")
                    loginState.postValue(FetchState.Error(it))
                }
            )

        return loginState
    }

    fun fetchUserCaterings(login: String): Single<List<UiUserCatering>> {
        return catalogRepository
            .getCateringsListViaLogin(login)
            .map { response ->
                val companies = if (BuildConfig.AVAILABLE_CATERINGS != null) {
                    // A value such as "12,7,x" yields ids [12, 7]; parts that do not parse as Long
                    // are dropped, and if none parse, every company is filtered out.
                    val ids = BuildConfig.AVAILABLE_CATERINGS.split(",")
                        .mapNotNull { id -> id.toLongOrNull() }
                    response.companies.filter {
                        ids.contains(it.tenantId)
                    }
                } else {
                    response.companies
                }
                if (companies.isEmpty()) {
                    // Thrown inside map, this reaches the subscriber as the Single's error.
                    throw NoCateringsForUserException()
                }
                companies
                    .map {
                        userCateringNetworkCatalogMapper.mapFromNetwork(it)
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Suspends until the repository answers; a success carrying null data is reported as a
     * NotFoundException with code "404".
     */
    suspend fun getCompanyData(): CompanyDataResult {
        return when (val result = userPanelPublicRepository.getCompanyData()) {
            is ApiResult.Error -> {
                CompanyDataResult.Error(result.error)
            }
            is ApiResult.Success -> if (result.data != null) {
                CompanyDataResult.Success(result.data)
            } else {
                CompanyDataResult.Error(
                    ApiException.NotFoundException(
                        "404",
                        ""
                    )
                )
            }
        }
    }

    fun dispose() {
        // clear disposes the current subscriptions but leaves the composite usable, so later login
        // calls still work.
        compositeDisposable.clear()
    }
}
