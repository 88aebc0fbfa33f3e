/*
 * Serves as a base for repositories that turn Retrofit responses into bodies or typed ApiException
 * errors through RxJava Single transformers that subclasses compose. Non-successful responses are
 * decoded by mapError using the injected Gson, and network and unknown failures are wrapped into
 * ApiException subtypes. A session transformer passes any error to the SessionManager before
 * re-emitting it. Endpoint URLs prefer a dynamic base stored in preferences over the fixed API
 * base.
 */
package pl.garrofen.base.network.repository

import com.google.gson.Gson
import io.reactivex.Single
import io.reactivex.SingleTransformer
import java.io.IOException
import javax.inject.Inject
import kotlin.properties.Delegates
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.exception.ErrorResponse
import pl.garrofen.base.network.repository.session.SessionManager
import retrofit2.Response

abstract class NetworkRepository {
    @Inject
    lateinit var gson: Gson

    /**
     * Delegates.notNull throws when read before it is assigned; because the property is open,
     * subclasses may override it instead.
     */
    open val sessionManager: SessionManager by Delegates.notNull()

    protected fun <T> unpackResponseAndHandleErrors(): SingleTransformer<Response<T>, T> {
        return SingleTransformer { upstream ->
            upstream.flatMap { response ->
                if (response.isSuccessful) {
                    Single.just(response.body())
                } else {
                    Single.error(mapError(response, gson))
                }
            }
        }
    }

    protected fun <T> handleErrors(): SingleTransformer<Response<T>, Response<T>> {
        return SingleTransformer { upstream ->
            upstream.flatMap { response ->
                if (response.isSuccessful) {
                    Single.just(response)
                } else {
                    Single.error(mapError(response, gson))
                }
            }
        }
    }


    protected fun <T> handleNetworkExceptions(): SingleTransformer<Response<T>, Response<T>> {
        return SingleTransformer { upstream ->
            upstream.onErrorResumeNext { throwable ->
                val transformedThrowable = if (throwable is IOException) {
                    // Among IOExceptions, one that is already an ApiException is kept as is, and
                    // any other is treated as the server being unreachable.
                    when (throwable) {
                        is ApiException -> throwable // Already mapped to ApiException, pass it on
                        else -> ApiException.ServerNotReachableException(cause = throwable)
                    }
                } else {
                    ApiException.UnknownErrorException(cause = throwable)
                }

                Single.error(transformedThrowable)
            }
        }
    }

    protected fun <T> handleSessionExpired(): SingleTransformer<T, T> {
        return SingleTransformer { upstream ->
            upstream.onErrorResumeNext { throwable ->
                sessionManager.resolveErrorAndForceUserOutIfSessionExpired(throwable)
                Single.error(throwable)
            }
        }
    }

    protected fun getEndpointUrl(method: String): String {
        val dynamicUrl = sessionManager.appPreferences.dynamicEndpointUrl
        // A dynamic base X with method "orders" yields "X/orders". No slash is trimmed, so a base
        // ending in "/" produces a double slash.
        return if (dynamicUrl != null) {
            "$dynamicUrl/$method"
        } else "https://catering-api.example/api/$method"
    }

    companion object {
        fun mapError(response: Response<*>, gson: Gson): ApiException {
            val errorBody = response.errorBody()
            // A missing error body gives null details, so message and developerMessage fall back
            // below.
            val errorDetails: ErrorResponse? = if (errorBody != null) {
                gson.fromJson(errorBody.charStream(), ErrorResponse::class.java)
            } else {
                null
            }
            val code = response.code().toString()
            val message = errorDetails?.message
            val developerMessage = errorDetails?.developerMessage

            // The status is matched as a string. For example, 410 becomes UnauthorizedException,
            // 500 drops the server message, and an unlisted code such as 401 becomes
            // DefaultException. A missing developer message is replaced with the
            // NO_DEVELOPER_MESSAGE constant.
            return when (code) {
                "404" -> ApiException.NotFoundException(code, message, developerMessage ?: NO_DEVELOPER_MESSAGE)
                "410" -> ApiException.UnauthorizedException(code, message, developerMessage ?: NO_DEVELOPER_MESSAGE)
                "412" -> ApiException.EmailExistsException(code, message, developerMessage ?: NO_DEVELOPER_MESSAGE)
                "500" -> ApiException.InternalServerException(code, null, developerMessage ?: NO_DEVELOPER_MESSAGE)
                else -> ApiException.DefaultException(code, message, developerMessage ?: NO_DEVELOPER_MESSAGE)
            }
        }

        private const val NO_DEVELOPER_MESSAGE = "NO_DEVELOPER_MESSAGE"
    }
}
