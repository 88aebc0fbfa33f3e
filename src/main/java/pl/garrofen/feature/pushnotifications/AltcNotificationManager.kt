/*
 * Builds and posts a single high-priority notification whose tap opens a screen inside
 * HomeActivity. showNotification assembles the visible parts: a branded small icon, the large
 * icon, the app name as title, the message as text and the app colour. It then asks
 * buildPendingIntent for the tap action. buildPendingIntent maps a NotificationIntentDestination
 * to one of several NavDeepLinkBuilder helpers, and each helper fixes a navigation graph, a start
 * destination and an optional argument bundle. The companion object keeps no mutable state, so
 * calls are independent of each other. On Android versions with notification channels, the channel
 * named by notificationnotificationChannelId has to exist before posting.
 */
package pl.garrofen.feature.pushnotifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavDeepLinkBuilder
import pl.garrofen.R
import pl.garrofen.feature.main.HomeActivity
import pl.garrofen.feature.more.ui.MoreFragmentArgs
import pl.garrofen.feature.mydiet.ui.home.MyDietFragmentArgs
import pl.garrofen.feature.mydiet.ui.home.MyDietFragmentNotificationArgs
import pl.garrofen.feature.newsdetails.ui.NewsDetailsFragmentArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType

/**
 * The class has no instance members, so callers use the companion functions directly, as
 * AltcNotificationManager.showNotification.
 */
class AltcNotificationManager {

    companion object {
        /**
         * getSmallIcon matches this value by substring, so changing it changes which branded icon
         * every notification from this build uses.
         */
        private const val FLAVOR_CONFIG = "eat2befitprod"

        /**
         * Only NEWS_DETAILS reads newsId. It is the referenced entity id, and newsDetailsType
         * must be non-null whenever that id is non-null.
         */
        fun showNotification(
            context: Context,
            message: String?,
            destination: NotificationIntentDestination,
            newsId: Int? = null,
            newsDetailsType: NewsDetailsType? = null
        ) {
            // The channel id given here and the one passed to setChannelId below are read from the
            // same string resource, so they always agree.
            val builder = NotificationCompat.Builder(
                context,
                context.getString(R.string.notificationnotificationChannelId)
            )
            // decodeResource returns null when the resource cannot be decoded as a bitmap, and the
            // notification then has no large icon.
            val largeIcon = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.ic_notification_big
            )
            val appName = context.getString(R.string.app_name)
            val channelId = context.getString(R.string.notificationnotificationChannelId)
            // A null message leaves the text empty rather than failing. setAutoCancel dismisses
            // the notification when it is tapped. PRIORITY_HIGH only applies on Android versions
            // without channels; on newer versions the channel's importance decides instead.
            val notification = builder
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(largeIcon)
                .setChannelId(channelId)
                .setContentTitle(appName)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().setBigContentTitle(appName))
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(buildPendingIntent(context, destination, newsId, newsDetailsType))
                .setColor(ContextCompat.getColor(context, R.color.appMainColor))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build()

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Uptime in milliseconds gives each post its own id, so a new notification appears
            // beside older ones instead of replacing them. Two posts in the same millisecond share
            // an id, and the later one replaces the earlier. toInt keeps only the low 32 bits, so
            // after about 24.8 days of uptime the ids become negative, and notify accepts negative
            // ids.
            val notificationId = SystemClock.uptimeMillis().toInt()
            notificationManager.notify(notificationId, notification)
        }

        // Picks the brand-specific small icon matching the build flavor
        private fun getSmallIcon(): Int {
            // Branches are checked from top to bottom and the first substring found in
            // FLAVOR_CONFIG wins, so a value that contains several listed substrings gets the icon
            // of the highest one. A value that matches none gets ic_notification_small. The result
            // is fixed for each build because FLAVOR_CONFIG is a constant.
            return when {
                FLAVOR_CONFIG.contains("bistrobox") -> R.drawable.ic_notification_bistrobox
                FLAVOR_CONFIG.contains("zdrowopojedzone") -> R.drawable.ic_notification_zdrowopojedzone
                FLAVOR_CONFIG.contains("happydiet") -> R.drawable.ic_notification_happydiet
                FLAVOR_CONFIG.contains("nutribot") -> R.drawable.ic_notification_nutribot
                FLAVOR_CONFIG.contains("profit") -> R.drawable.ic_notification_profit
                FLAVOR_CONFIG.contains("dziewiataplaneta") -> R.drawable.ic_notification_ix_planeta
                FLAVOR_CONFIG.contains("bzykfit") -> R.drawable.ic_notification_bzyk_fit
                FLAVOR_CONFIG.contains("czystamicha") -> R.drawable.ic_notification_czysta_micha
                FLAVOR_CONFIG.contains("catering4line") -> R.drawable.ic_notification_catering_4_line
                FLAVOR_CONFIG.contains("fitbody") -> R.drawable.ic_notification_fit_body
                FLAVOR_CONFIG.contains("zerofat") -> R.drawable.ic_notification_zerofat
                FLAVOR_CONFIG.contains("sevennutrition") -> R.drawable.ic_notification_seven_nutrition
                FLAVOR_CONFIG.contains("fitpapu") -> R.drawable.ic_notification_fitpapu
                // With the current FLAVOR_CONFIG this is the first branch that matches, because
                // none of the substrings above it occur in that value.
                FLAVOR_CONFIG.contains("eat2befit") -> R.drawable.ic_notification_eat_2_be_fit
                FLAVOR_CONFIG.contains("dietbyname") -> R.drawable.ic_notification_ewa_dabrowska
                FLAVOR_CONFIG.contains("hfood") -> R.drawable.ic_notification_hfood
                FLAVOR_CONFIG.contains("dietykieta") -> R.drawable.ic_notification_dietykieta
                FLAVOR_CONFIG.contains("nubrive") -> R.drawable.ic_notification_nubrive
                FLAVOR_CONFIG.contains("fittmeals") -> R.drawable.ic_notification_big
                FLAVOR_CONFIG.contains("fitkult") -> R.drawable.ic_notification_fitkult
                FLAVOR_CONFIG.contains("theglowparadise") -> R.drawable.ic_notification_theglowparadise
                FLAVOR_CONFIG.contains("citychef") -> R.drawable.ic_notification_city_chef
                FLAVOR_CONFIG.contains("eatcleanme") -> R.drawable.ic_notification_eat_clean_me
                FLAVOR_CONFIG.contains("whey2gain") -> R.drawable.ic_notification_whey2gain
                FLAVOR_CONFIG.contains("growhealthyfood") -> R.drawable.ic_notification_grow_healthy_food
                FLAVOR_CONFIG.contains("vitalbox") -> R.drawable.ic_notification_vitalbox
                FLAVOR_CONFIG.contains("mashrou3tabkha") -> R.drawable.ic_notification_mashrou3tabkha
                FLAVOR_CONFIG.contains("brandx") -> R.drawable.ic_notification_brandx
                FLAVOR_CONFIG.contains("wholesomecraft") -> R.drawable.ic_notification_wholesomecraft
                FLAVOR_CONFIG.contains("cookkit") -> R.drawable.ic_notification_cook_kit
                FLAVOR_CONFIG.contains("wegeumami") -> R.drawable.ic_notification_wegeumami
                FLAVOR_CONFIG.contains("blackpepper") -> R.drawable.ic_notification_black_pepper
                FLAVOR_CONFIG.contains("zdrowybyk") -> R.drawable.ic_notification_zdrowybyk
                FLAVOR_CONFIG.contains("puravida") -> R.drawable.ic_notification_pura_vida
                FLAVOR_CONFIG.contains("bitez") -> R.drawable.ic_notification_bitez
                FLAVOR_CONFIG.contains("grams") -> R.drawable.ic_notification_grams
                FLAVOR_CONFIG.contains("yumfit") -> R.drawable.ic_notification_yumfit
                FLAVOR_CONFIG.contains("mealo") -> R.drawable.ic_notification_mealo
                FLAVOR_CONFIG.contains("cityrush") -> R.drawable.ic_notification_cityrush
                FLAVOR_CONFIG.contains("curryfit") -> R.drawable.ic_notification_curryfit
                FLAVOR_CONFIG.contains("fat2fit") -> R.drawable.ic_notification_fat2fit
                FLAVOR_CONFIG.contains("babayaga") -> R.drawable.ic_notification_babayaga
                FLAVOR_CONFIG.contains("prepplates") -> R.drawable.ic_notification_prepplates
                FLAVOR_CONFIG.contains("fixcatering") -> R.drawable.ic_notification_fixcatering
                FLAVOR_CONFIG.contains("tajm") -> R.drawable.ic_notification_tajm
                FLAVOR_CONFIG.contains("torbasmaku") -> R.drawable.ic_notification_torbasmaku
                FLAVOR_CONFIG.contains("planh") -> R.drawable.ic_notification_planh
                FLAVOR_CONFIG.contains("kokoszka") -> R.drawable.ic_notification_kokoszka
                FLAVOR_CONFIG.contains("pacjentwybiera") -> R.drawable.ic_notification_pacjentwybiera
                else -> R.drawable.ic_notification_small
            }
        }

        /**
         * Each branch yields a nullable PendingIntent from NavDeepLinkBuilder. HOME, DELIVERY and
         * CONFIRMATION all get the general intent. The when has no else branch, so it only
         * compiles while it covers every destination.
         */
        private fun buildPendingIntent(
            context: Context,
            destination: NotificationIntentDestination,
            newsId: Int? = null,
            newsDetailsType: NewsDetailsType?
        ) = when (destination) {
            NotificationIntentDestination.HOME -> buildGeneralPendingIntent(context)
            // A null newsId falls back to the general intent. The elvis also catches a null
            // returned by buildNewsDetailsPendingIntent. If an id is given with a null
            // newsDetailsType, the !! throws NullPointerException before anything is posted.
            NotificationIntentDestination.NEWS_DETAILS -> newsId?.let {
                buildNewsDetailsPendingIntent(
                    context,
                    it,
                    newsDetailsType!!
                )
            } ?: buildGeneralPendingIntent(context)
            NotificationIntentDestination.MENU -> buildMenuPendingIntent(context)
            NotificationIntentDestination.SURVEYS -> buildSurveysListPendingIntent(context)
            NotificationIntentDestination.ORDERS -> buildOrdersPendingIntent(context)
            NotificationIntentDestination.DELIVERY -> buildGeneralPendingIntent(context)
            NotificationIntentDestination.CONFIRMATION -> buildGeneralPendingIntent(context)
        }

        /**
         * Opens myDietDummyFragment in the my_diet graph inside HomeActivity, with no arguments.
         */
        private fun buildGeneralPendingIntent(context: Context): PendingIntent? {
            return NavDeepLinkBuilder(context)
                .setGraph(R.navigation.my_diet)
                .setDestination(R.id.myDietDummyFragment)
                .setComponentName(HomeActivity::class.java)
                .createPendingIntent()
        }

        private fun buildNewsDetailsPendingIntent(
            context: Context,
            id: Int,
            newsDetailsType: NewsDetailsType
        ): PendingIntent? {
            // The type chooses three things together: the argument bundle, the destination id and
            // the graph. These three when blocks have to stay in step. None of them has an else
            // branch, so adding a NewsDetailsType value needs a branch in all three. Example: id
            // 42 with NEWS sends NewsDetailsArgs(42L, NEWS) to newsDetailsFragment in the news
            // graph. The same id with DISCOUNTS sends MyDietFragmentNotificationArgs(42) to
            // myDietDummyFragment in my_diet.
            val bundle = when (newsDetailsType) {
                // For NEWS the id is widened to Long for NewsDetailsArgs. The DISCOUNTS branch
                // keeps it as an Int.
                NewsDetailsType.NEWS -> NewsDetailsFragmentArgs.Builder(
                    NewsDetailsArgs(
                        id.toLong(),
                        NewsDetailsType.NEWS
                    )
                )
                    .build()
                    .toBundle()
                NewsDetailsType.DISCOUNTS -> MyDietFragmentArgs.Builder()
                    .setMyDietFragmentNotificationArgs(MyDietFragmentNotificationArgs(id))
                    .build()
                    .toBundle()
            }

            val fragment = when (newsDetailsType) {
                NewsDetailsType.NEWS -> R.id.newsDetailsFragment
                NewsDetailsType.DISCOUNTS -> R.id.myDietDummyFragment
            }

            val graph = when (newsDetailsType) {
                NewsDetailsType.NEWS -> R.navigation.news
                NewsDetailsType.DISCOUNTS -> R.navigation.my_diet
            }
            // setArguments hands the bundle to the chosen destination. The graph, destination and
            // bundle must come from the same type, as chosen above.
            return NavDeepLinkBuilder(context)
                .setGraph(graph)
                .setDestination(fragment)
                .setComponentName(HomeActivity::class.java)
                .setArguments(bundle)
                .createPendingIntent()
        }

        /**
         * Targets the same graph and destination as buildGeneralPendingIntent, with no arguments,
         * so MENU and HOME lead to the same place.
         */
        private fun buildMenuPendingIntent(context: Context): PendingIntent? {
            return NavDeepLinkBuilder(context)
                .setGraph(R.navigation.my_diet)
                .setDestination(R.id.myDietDummyFragment)
                .setComponentName(HomeActivity::class.java)
                .createPendingIntent()
        }

        private fun buildSurveysListPendingIntent(context: Context): PendingIntent? {

            // The only thing added beyond a plain link to the more graph is the openSurveys flag,
            // set to true in the arguments passed to moreDummyFragment.
            val bundle = MoreFragmentArgs.Builder()
                .setOpenSurveys(true)
                .build()
                .toBundle()
            return NavDeepLinkBuilder(context)
                .setGraph(R.navigation.more)
                .setDestination(R.id.moreDummyFragment)
                .setComponentName(HomeActivity::class.java)
                .setArguments(bundle)
                .createPendingIntent()
        }

        private fun buildOrdersPendingIntent(context: Context): PendingIntent? {
            // Opens ordersDummyFragment in the orders graph, with no arguments.
            return NavDeepLinkBuilder(context)
                .setGraph(R.navigation.orders)
                .setDestination(R.id.ordersDummyFragment)
                .setComponentName(HomeActivity::class.java)
                .createPendingIntent()
        }
    }

    /**
     * Chooses where a tap on the notification leads. buildPendingIntent's when must cover each
     * value, so adding a value needs a matching branch there.
     */
    enum class NotificationIntentDestination {
        HOME,
        NEWS_DETAILS,
        MENU,
        SURVEYS,
        ORDERS,
        DELIVERY,
        CONFIRMATION
    }
}
