package pl.garrofen.feature.common.extensions

import android.app.PendingIntent

object PendingIntentUtil {
    /** The flags with FLAG_IMMUTABLE added, as Android 12+ requires a mutability flag. */
    fun immutable(flags: Int): Int = flags or PendingIntent.FLAG_IMMUTABLE
}
