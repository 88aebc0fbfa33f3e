/*
 * Posts survey answers. SurveySummaryRepositoryImpl builds the endpoint URL from the survey id
 * through getEndpointUrl, sends the body through the Retrofit service, and passes the reply
 * through three NetworkRepository transformers. SurveySummaryModule creates the service from the
 * app's Retrofit and binds the implementation to the interface.
 */
package pl.garrofen.feature.surveys.summary.repository

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.reactivex.Single
import javax.inject.Inject
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.session.SessionManager
import pl.garrofen.feature.surveys.summary.network.NetworkSurveyAnswersRequest
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface SurveySummaryRepository {
    fun sendAnsweredSurvey(surveyId: Long, body: NetworkSurveyAnswersRequest): Single<Unit>
}

interface SurveySummaryService {
    @POST
    fun sendAnsweredSurvey(@Url url: String, @Body body: NetworkSurveyAnswersRequest): Single<Response<Unit>>
}

class SurveySummaryRepositoryImpl @Inject constructor(
    private val service: SurveySummaryService,
    override val sessionManager: SessionManager,
) : NetworkRepository(), SurveySummaryRepository {

    /**
     * surveyId 42 gives "v1/surveys/42/answers"; the transformers apply in the order written.
     */
    override fun sendAnsweredSurvey(surveyId: Long, body: NetworkSurveyAnswersRequest): Single<Unit> =
        service.sendAnsweredSurvey(getEndpointUrl("v1/surveys/$surveyId/answers"), body)
            .compose(handleNetworkExceptions())
            .compose(unpackResponseAndHandleErrors())
            .compose(handleSessionExpired())
}

@Module
@InstallIn(SingletonComponent::class)
object SurveySummaryModule {
    /**
     * Unscoped, so each injection of the service calls retrofit.create again.
     */
    @Provides
    fun provideSurveySummaryService(retrofit: Retrofit): SurveySummaryService = retrofit.create(SurveySummaryService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        @Binds
        fun bindSurveySummaryRepository(impl: SurveySummaryRepositoryImpl): SurveySummaryRepository
    }
}
