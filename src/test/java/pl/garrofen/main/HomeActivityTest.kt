/*
 * Checks that HomeActivity, launched from a deep-link intent built with NavDeepLinkBuilder,
 * selects the right bottom-navigation tab, reaches the named destination and shows its arguments.
 * deepLink builds the intent, and assertOpens launches it in an ActivityScenario and polls until
 * the destination and the text appear. Only the news link needs the backend and a saved company
 * id.
 */
package pl.garrofen.main

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.navigation.NavDeepLinkBuilder
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.main.HomeActivity
import pl.garrofen.feature.more.ui.MoreFragmentArgs
import pl.garrofen.feature.mydiet.ui.home.MyDietFragmentArgs
import pl.garrofen.feature.mydiet.ui.home.MyDietFragmentNotificationArgs
import pl.garrofen.feature.newsdetails.ui.NewsDetailsFragmentArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsArgs
import pl.garrofen.feature.newsdetails.ui.model.NewsDetailsType
import pl.garrofen.idleUntil
import pl.garrofen.startBackend

/** HomeActivity opened by the deep links notifications build (as AltcNotificationManager does). */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    /**
     * editIntentAt(0) takes the first intent of the built task stack, the one that starts
     * HomeActivity with the deep link.
     */
    private fun deepLink(graph: Int, destination: Int, args: Bundle?): Intent =
        NavDeepLinkBuilder(ApplicationProvider.getApplicationContext())
            .setGraph(graph).setDestination(destination).setArguments(args)
            .setComponentName(HomeActivity::class.java)
            .createTaskStackBuilder().editIntentAt(0)!!

    /** Opens [intent] and checks the tab, the destination and the text its screen shows. */
    private fun assertOpens(intent: Intent, tab: Int, destination: Int, textViewId: Int, text: String) =
        ActivityScenario.launch<HomeActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val host = { activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment? }
                // host is a lambda, so each poll reads the current primary navigation fragment
                // instead of one captured too early.
                idleUntil { host()?.navController?.currentDestination?.id == destination }
                // The tab is checked only after the destination has been reached.
                assertEquals(tab, activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
                // The nullable lookup lets the poll continue while the view is not yet inflated.
                val shownText = { activity.findViewById<TextView?>(textViewId)?.text?.toString() }
                idleUntil { shownText() == text }
            }
        }

    @Test
    fun deepLinkOpensTheNamedDestinationWithItsArgs() {
        // The dummy destinations show their arguments as text, so the expected strings are the
        // names and toString forms of those arguments.
        val discount = MyDietFragmentArgs.Builder()
            .setMyDietFragmentNotificationArgs(MyDietFragmentNotificationArgs(7)).build().toBundle()
        assertOpens(
            deepLink(R.navigation.my_diet, R.id.myDietDummyFragment, discount), R.id.my_diet,
            R.id.myDietDummyFragment, android.R.id.text1, "myDietFragmentNotificationArgs: MyDietFragmentNotificationArgs(id=7)"
        )
        val surveys = MoreFragmentArgs.Builder().setOpenSurveys(true).build().toBundle()
        assertOpens(
            deepLink(R.navigation.more, R.id.moreDummyFragment, surveys), R.id.more,
            R.id.moreDummyFragment, android.R.id.text1, "openSurveys: true"
        )

        // News details load from the backend, so only this case starts it and stores company 1
        // before launching.
        val backend = startBackend()
        appPreferences().companyStorage = CompanyStorage(companyId = 1)
        val news = NewsDetailsFragmentArgs.Builder(NewsDetailsArgs(3, NewsDetailsType.NEWS)).build().toBundle()
        assertOpens(
            deepLink(R.navigation.news, R.id.newsDetailsFragment, news), R.id.news,
            R.id.newsDetailsFragment, R.id.newsTitleTextView, "Summer break deliveries"
        )
        backend.shutdown()
    }
}
