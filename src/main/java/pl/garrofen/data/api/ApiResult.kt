package pl.garrofen.data.api

import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CancellationException
import pl.garrofen.base.network.repository.NetworkRepository
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.base.network.repository.session.SessionManager
import retrofit2.HttpException

/** The outcome of a suspend backend call: its data, or the ApiException it failed with. */
sealed class ApiResult<out T, out E : ApiException> {
    data class Success<out T>(val data: T) : ApiResult<T, Nothing>()
    data class Error<out E : ApiException>(val error: E) : ApiResult<Nothing, E>()
}

/**
 * Runs a suspend Retrofit call, mapping failures as NetworkRepository's transformers do, and lets
 * the session manager end an expired session.
 */
suspend fun <T> defaultApiCall(
    sessionManager: SessionManager,
    gson: Gson,
    call: suspend () -> T
): ApiResult<T, ApiException> = try {
    ApiResult.Success(call())
} catch (throwable: Throwable) {
    if (throwable is CancellationException) throw throwable
    val exception = when (throwable) {
        is ApiException -> throwable
        is HttpException -> NetworkRepository.mapError(throwable.response()!!, gson)
        is IOException -> ApiException.ServerNotReachableException(cause = throwable)
        else -> ApiException.UnknownErrorException(cause = throwable)
    }
    sessionManager.resolveErrorAndForceUserOutIfSessionExpired(exception)
    ApiResult.Error(exception)
}
