/*
 * Backs AppPreferences with one SharedPreferences file. Strings, booleans and longs are stored as
 * typed entries under the companion's keys, Kotlin models as JSON through storeMoshi, and
 * UserPanelStorage as JSON through Gson. Getters fall back to a default or null when a key is
 * absent, so the first run needs no setup. Every setter goes through apply(), which updates the
 * in-memory values at once and writes to disk in the background.
 */
package pl.garrofen.feature.sharedpreferences

import android.content.SharedPreferences
import com.google.gson.Gson
import com.squareup.moshi.FromJson
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import java.time.LocalTime
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.feature.reminders.model.EatMealReminder
import pl.garrofen.feature.reminders.model.EatMealsReminders
import pl.garrofen.feature.userdata.ui.model.UiUserProfile

class AppPreferencesImpl @Inject constructor(
    private val prefs: SharedPreferences,
    private val gson: Gson,
    private val moshi: Moshi,
    private val appPreferencesFeature: AppPreferencesFeature
) : AppPreferences {

    override fun getAccessToken(): String? = prefs.getString(ACCESS_TOKEN, null)
    /**
     * putString with null removes the entry, so setting null makes the getter return null again.
     */
    override fun setAccessToken(accessToken: String?) = prefs.edit().putString(ACCESS_TOKEN, accessToken).apply()

    override fun getRefreshToken(): String? = prefs.getString(REFRESH_TOKEN, null)
    override fun setRefreshToken(refreshToken: String?) = prefs.edit().putString(REFRESH_TOKEN, refreshToken).apply()

    /**
     * getLong cannot return null, so contains tells an absent value from a stored one; a stored 0
     * comes back as 0, not null.
     */
    override fun getAccessTokenExpirationTime(): Long? =
        if (prefs.contains(ACCESS_TOKEN_EXPIRATION_TIME)) prefs.getLong(ACCESS_TOKEN_EXPIRATION_TIME, 0) else null

    /**
     * null removes the key, so the getter reports null instead of 0.
     */
    override fun setAccessTokenExpirationTime(accessTokenExpirationTime: Long?) = prefs.edit().apply {
        if (accessTokenExpirationTime == null) remove(ACCESS_TOKEN_EXPIRATION_TIME)
        else putLong(ACCESS_TOKEN_EXPIRATION_TIME, accessTokenExpirationTime)
    }.apply()

    override fun getDynamicEndpointUrl(): String? = prefs.getString(DYNAMIC_ENDPOINT_URL, null)
    override fun setDynamicEndpointUrl(dynamicEndpointUrl: String?) =
        prefs.edit().putString(DYNAMIC_ENDPOINT_URL, dynamicEndpointUrl).apply()

    /** Kotlin models are stored as JSON by Moshi (which keeps their nullability and defaults). */
    private val storeMoshi = moshi.newBuilder().add(TimeAndLocaleAdapter).build()

    /**
     * Synchronized so two first calls cannot each make a UUID and hand out different ids; apply()
     * puts the new id in memory before the lock is released, so the next caller reads it.
     */
    @Synchronized
    override fun getDeviceId(): String = prefs.getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(DEVICE_ID, it).apply() }

    /**
     * No stored JSON, or JSON that reads as null, gives a new CompanyStorage(); malformed JSON is
     * not caught here.
     */
    override fun getCompanyStorage(): CompanyStorage = readJson(COMPANY_STORAGE) ?: CompanyStorage()
    override fun setCompanyStorage(companyStorage: CompanyStorage) = writeJson(COMPANY_STORAGE, companyStorage)

    /** A plain Java bean, so Gson stores it. */
    override fun getUserPanelStorage(): UserPanelStorage =
        prefs.getString(USER_PANEL_STORAGE, null)?.let { gson.fromJson(it, UserPanelStorage::class.java) }
            ?: UserPanelStorage()

    /**
     * Written with Gson to match the Gson read above.
     */
    override fun setUserPanelStorage(userPanelStorage: UserPanelStorage) =
        prefs.edit().putString(USER_PANEL_STORAGE, gson.toJson(userPanelStorage)).apply()

    override fun getUserProfile(): UiUserProfile = readJson(USER_PROFILE) ?: UiUserProfile()
    override fun setUserProfile(userProfile: UiUserProfile) = writeJson(USER_PROFILE, userProfile)

    override fun getMealsViewLayout(): String? = prefs.getString(MEALS_VIEW_LAYOUT, null)
    override fun setMealsViewLayout(mealsViewLayout: String?) =
        prefs.edit().putString(MEALS_VIEW_LAYOUT, mealsViewLayout).apply()

    override fun getOrderPromoCode(): String? = prefs.getString(ORDER_PROMO_CODE, null)
    override fun setOrderPromoCode(orderPromoCode: String?) =
        prefs.edit().putString(ORDER_PROMO_CODE, orderPromoCode).apply()

    /**
     * false until the user turns these notifications on; the other boolean flags below default to
     * false the same way.
     */
    override fun getEatMealsNotifications(): Boolean = prefs.getBoolean(EAT_MEALS_NOTIFICATIONS, false)
    override fun setEatMealsNotifications(eatMealsNotifications: Boolean) =
        prefs.edit().putBoolean(EAT_MEALS_NOTIFICATIONS, eatMealsNotifications).apply()

    /** Until the user sets them: one reminder per each of the six meals, all off. */
    override fun getEatMealsReminders(): EatMealsReminders = readJson(EAT_MEALS_REMINDERS)
        ?: EatMealsReminders(DEFAULT_EAT_MEALS_TIMES.map { EatMealReminder(isChecked = false, time = it) })

    /**
     * Stored as JSON, so the reminders and their LocalTime values pass through
     * TimeAndLocaleAdapter.
     */
    override fun setEatMealsReminders(eatMealsReminders: EatMealsReminders) =
        writeJson(EAT_MEALS_REMINDERS, eatMealsReminders)

    override fun getRateMealsNotifications(): Boolean = prefs.getBoolean(RATE_MEALS_NOTIFICATIONS, false)
    override fun setRateMealsNotifications(rateMealsNotifications: Boolean) =
        prefs.edit().putBoolean(RATE_MEALS_NOTIFICATIONS, rateMealsNotifications).apply()

    /**
     * Stored as LocalTime text, e.g. "20:00", and parsed back; an absent entry gives
     * DEFAULT_RATE_MEALS_TIME.
     */
    override fun getRateMealsTime(): LocalTime =
        prefs.getString(RATE_MEALS_TIME, null)?.let(LocalTime::parse) ?: DEFAULT_RATE_MEALS_TIME

    /**
     * toString gives "HH:mm" when seconds are zero, e.g. 07:30 becomes "07:30", a form parse
     * accepts.
     */
    override fun setRateMealsTime(rateMealsTime: LocalTime) =
        prefs.edit().putString(RATE_MEALS_TIME, rateMealsTime.toString()).apply()

    override fun getBgPermissionDialogShowed(): Boolean = prefs.getBoolean(BG_PERMISSION_DIALOG_SHOWED, false)
    override fun setBgPermissionDialogShowed(bgPermissionDialogShowed: Boolean) =
        prefs.edit().putBoolean(BG_PERMISSION_DIALOG_SHOWED, bgPermissionDialogShowed).apply()

    override fun getExactAlarmPermissionShowed(): Boolean = prefs.getBoolean(EXACT_ALARM_PERMISSION_SHOWED, false)
    override fun setExactAlarmPermissionShowed(exactAlarmPermissionShowed: Boolean) =
        prefs.edit().putBoolean(EXACT_ALARM_PERMISSION_SHOWED, exactAlarmPermissionShowed).apply()

    /**
     * Reified so T::class.java names the model's class; the adapter is looked up by that raw
     * class, so generic type arguments of T are not seen.
     */
    private inline fun <reified T> readJson(key: String): T? =
        prefs.getString(key, null)?.let { storeMoshi.adapter(T::class.java).fromJson(it) }

    /**
     * Serialises with the declared type T, not the value's runtime class.
     */
    private inline fun <reified T> writeJson(key: String, value: T) =
        prefs.edit().putString(key, storeMoshi.adapter(T::class.java).toJson(value)).apply()

    /** java.time and Locale values inside the stored models, as ISO text and language tags. */
    private object TimeAndLocaleAdapter {
        // LocalTime goes to and from its ISO text, e.g. 08:00 and "08:00".
        @ToJson fun localTimeToJson(time: LocalTime): String = time.toString()
        @FromJson fun localTimeFromJson(time: String): LocalTime = LocalTime.parse(time)
        // Locale goes to and from its language tag, e.g. Locale("pl", "PL") and "pl-PL".
        @ToJson fun localeToJson(locale: Locale): String = locale.toLanguageTag()
        @FromJson fun localeFromJson(languageTag: String): Locale = Locale.forLanguageTag(languageTag)
    }

    /**
     * These strings are the stored entry names; renaming one leaves values saved under the old
     * name unread.
     */
    private companion object {
        const val ACCESS_TOKEN = "accessToken"
        const val REFRESH_TOKEN = "refreshToken"
        const val ACCESS_TOKEN_EXPIRATION_TIME = "accessTokenExpirationTime"
        const val DYNAMIC_ENDPOINT_URL = "dynamicEndpointUrl"
        const val DEVICE_ID = "deviceId"
        const val COMPANY_STORAGE = "companyStorage"
        const val USER_PANEL_STORAGE = "userPanelStorage"
        const val USER_PROFILE = "userProfile"
        const val MEALS_VIEW_LAYOUT = "mealsViewLayout"
        const val ORDER_PROMO_CODE = "orderPromoCode"
        const val EAT_MEALS_NOTIFICATIONS = "eatMealsNotifications"
        const val EAT_MEALS_REMINDERS = "eatMealsReminders"
        const val RATE_MEALS_NOTIFICATIONS = "rateMealsNotifications"
        const val RATE_MEALS_TIME = "rateMealsTime"
        const val BG_PERMISSION_DIALOG_SHOWED = "bgPermissionDialogShowed"
        const val EXACT_ALARM_PERMISSION_SHOWED = "exactAlarmPermissionShowed"

        /**
         * Reminder times in list order: 08:00, 11:00, 13:00, 16:00, 19:00, 21:00.
         */
        val DEFAULT_EAT_MEALS_TIMES = listOf(8, 11, 13, 16, 19, 21).map { LocalTime.of(it, 0) }
        val DEFAULT_RATE_MEALS_TIME: LocalTime = LocalTime.of(20, 0)
    }
}
