package pl.garrofen.news

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.discounts.DiscountsActivity
import pl.garrofen.feature.discounts.DiscountsActivityArgs
import pl.garrofen.feature.main.HomeActivity
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** The news tab of HomeActivity, news details, and DiscountsActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {
    private val backend = startBackend()

    @After
    fun shutdown() = backend.shutdown()

    private fun openNewsTab(check: (HomeActivity) -> Unit) =
        ActivityScenario.launch(HomeActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                activity.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = R.id.news
                check(activity)
            }
        }

    private fun HomeActivity.text(id: Int) = findViewById<TextView?>(id)?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun newsListPagesThroughTheNewsAndATapOpensDetails() {
        backend.logIn()
        openNewsTab { activity ->
            val list = { activity.findViewById<RecyclerView?>(R.id.newsRecyclerView) }
            // 13 news of the user's company: a page of 10, then the rest as the list is bound.
            idleUntil { list()?.adapter?.itemCount == 13 }
            assertTrue(backend.requests.any { it.path!!.startsWith("/api/news?page=1&size=10") })
            idleUntil { list()!!.findViewHolderForAdapterPosition(0) != null }
            list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            val navController = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
            idleUntil { activity.text(R.id.newsTitleTextView) == "Spring menu is here" }
            assertEquals(R.id.newsDetailsFragment, navController.currentDestination?.id)
            assertEquals("2024-01-01", activity.text(R.id.newsDateTextView))
        }
    }

    @Test
    fun emptyListShowsTheEmptyStateAndAFailureTheErrorView() {
        // Without a session the company's public news are read: company 2 has none, 99 is unknown.
        appPreferences().companyStorage = CompanyStorage(companyId = 2)
        openNewsTab { activity -> idleUntil { activity.text(R.id.errorMessage) == "There is no news yet." } }
        appPreferences().companyStorage = CompanyStorage(companyId = 99)
        openNewsTab { activity ->
            idleUntil { activity.text(R.id.errorMessage) == "The news could not be loaded." }
            assertFalse(activity.findViewById<View>(R.id.newsRecyclerView).isShown)
        }
    }

    @Test
    fun discountsActivityShowsTheNewsItemAsADiscount() {
        appPreferences().companyStorage = CompanyStorage(companyId = 1)
        val intent = Intent(ApplicationProvider.getApplicationContext(), DiscountsActivity::class.java)
            .putExtras(DiscountsActivityArgs(20).toBundle())
        ActivityScenario.launch<DiscountsActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val text = { id: Int -> activity.findViewById<TextView?>(id)?.takeIf { it.isShown }?.text?.toString() }
                idleUntil { text(R.id.newsTitleTextView) == "-20% on all diets" }
                assertEquals("Special offers", text(R.id.toolbarTitle))
                assertEquals(null, text(R.id.newsDateTextView))
            }
        }
    }
}
