/*
 * Receives each line that OkHttp's logging interceptor emits and writes it to Timber. A line
 * containing a password field is replaced by a fixed marker, and a line that starts like JSON is
 * re-serialized as indented output that keeps nulls.
 */
package pl.garrofen.base.network.logger

import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import okhttp3.logging.HttpLoggingInterceptor
import timber.log.Timber

class NetworkLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        // Requests carrying a password are not logged
        if (message.contains("password=")) {
            Timber.d("################### CREDENTIALS ###################")
        } else {
            //Pretty-printing JSON request / JSON response
            if (message.startsWith("{") || message.startsWith("[")) {
                // Any failure to parse or serialize is swallowed, so control falls through and the
                // raw line is logged below instead.
                try {
                    val parsedJson = JsonParser().parse(message)
                    val prettyJson = GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(parsedJson)
                    Timber.d("JSON:\n${prettyJson.trimIndent()}")
                    return
                } catch (error: Throwable) {
                }
            }
            Timber.d(message)
        }
    }
}
