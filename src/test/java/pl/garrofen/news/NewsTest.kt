/*
 * Runs HomeActivity's news tab, the news details screen and DiscountsActivity against the local
 * backend. openNewsTab selects the news item in the bottom navigation inside onActivity and then
 * hands the activity to the check, which polls with idleUntil. The tests cover paging and
 * navigation to details, the empty and error states, a pull to refresh that replaces the empty
 * state, and a discount shown through the details layout, including one that does not exist.
 * screenSpinner picks out the screen's own progress bar so the tests can check that it is hidden
 * once loading ends.
 */
package pl.garrofen.news

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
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
    /**
     * Started without a login; only the paging test logs in.
     */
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

    /**
     * Returns null for a missing or hidden view, so a hidden error view reads as null rather than
     * as its old text.
     */
    private fun HomeActivity.text(id: Int) = findViewById<TextView?>(id)?.takeIf { it.isShown }?.text?.toString()

    @Test
    fun newsListPagesThroughTheNewsAndATapOpensDetails() {
        backend.logIn()
        openNewsTab { activity ->
            val list = { activity.findViewById<RecyclerView?>(R.id.newsRecyclerView) }
            // 13 news of the user's company: a page of 10, then the rest as the list is bound.
            idleUntil { list()?.adapter?.itemCount == 13 }
            // Paging asks the backend for page 1 with a size of 10.
            assertTrue(backend.requests.any { it.path!!.startsWith("/api/news?page=1&size=10") })
            idleUntil { list()!!.findViewHolderForAdapterPosition(0) != null }
            list()!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            // The destination is read from the NavHostFragment that is the primary navigation
            // fragment.
            val navController = (activity.supportFragmentManager.primaryNavigationFragment as NavHostFragment).navController
            idleUntil { activity.text(R.id.newsTitleTextView) == "Spring menu is here" }
            assertEquals(R.id.newsDetailsFragment, navController.currentDestination?.id)
            assertEquals("2024-01-01", activity.text(R.id.newsDateTextView))
            assertFalse(activity.screenSpinner().isShown)
        }
    }

    @Test
    fun emptyListShowsTheEmptyStateAndAFailureTheErrorView() {
        // Without a session the company's public news are read: company 2 has none, 99 is unknown.
        appPreferences().companyStorage = CompanyStorage(companyId = 2)
        openNewsTab { activity ->
            idleUntil { activity.text(R.id.errorMessage) == "There is no news yet." }
            // A news item of the test's own, then a pull to refresh whose first page arrives
            // before the screen sees the fetch start: the news replace the empty state.
            backend.store.getAsJsonObject("news").getAsJsonArray("news").add(JsonParser.parseString(
                """{"id": 90, "companyId": 2, "name": "Open day in Kraków", "date": "2024-05-01", "content": "<p>Come and taste.</p>"}"""
            ))
            val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.newsSwipeRefresh)
            // The request count before the refresh, used to tell when the refresh request has gone
            // out.
            val asked = backend.requests.size
            // The refresh listener is private in SwipeRefreshLayout, so it is fetched by
            // reflection and called directly, as a real swipe would call it.
            swipe.isRefreshing = true
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            val end = System.currentTimeMillis() + 10_000
            // This runs on the main thread inside onActivity, so the screen cannot handle the
            // fetch start while it sleeps. It waits up to 10 s for a new request, then 300 ms
            // more, so the reply can arrive first.
            while (backend.requests.size == asked && System.currentTimeMillis() < end) Thread.sleep(20)
            Thread.sleep(300)
            // Exactly one item: the news item added above for company 2.
            idleUntil { activity.findViewById<RecyclerView>(R.id.newsRecyclerView).adapter?.itemCount == 1 }
            assertEquals(null, activity.text(R.id.errorMessage))
            // The refresh indicator must be cleared once the data has arrived.
            assertFalse(swipe.isRefreshing)
        }
        // Company 99 is unknown to the backend, so the news tab shows its error state.
        appPreferences().companyStorage = CompanyStorage(companyId = 99)
        openNewsTab { activity ->
            idleUntil { activity.text(R.id.errorMessage) == "The news could not be loaded." }
            assertFalse(activity.findViewById<View>(R.id.newsRecyclerView).isShown)
        }
    }

    @Test
    fun discountsActivityShowsTheNewsItemAsADiscount() {
        // Without a session, DiscountsActivity loads news item 20 for company 1.
        appPreferences().companyStorage = CompanyStorage(companyId = 1)
        val intent = Intent(ApplicationProvider.getApplicationContext(), DiscountsActivity::class.java)
            .putExtras(DiscountsActivityArgs(20).toBundle())
        ActivityScenario.launch<DiscountsActivity>(intent).use { scenario ->
            scenario.onActivity { activity ->
                val text = { id: Int -> activity.findViewById<TextView?>(id)?.takeIf { it.isShown }?.text?.toString() }
                idleUntil { text(R.id.newsTitleTextView) == "-20% on all diets" }
                assertEquals("Special offers", text(R.id.toolbarTitle))
                // A discount is shown without a date, so the date view is hidden.
                assertEquals(null, text(R.id.newsDateTextView))
                assertFalse(activity.screenSpinner().isShown)
            }
        }
        // An offer that is not there: the error, and no spinner over it.
        ActivityScenario.launch<DiscountsActivity>(intent.putExtras(DiscountsActivityArgs(999).toBundle())).use { scenario ->
            scenario.onActivity { activity ->
                idleUntil { activity.findViewById<TextView>(R.id.errorMessage)?.isShown == true }
                assertEquals("This offer could not be loaded.", activity.findViewById<TextView>(R.id.errorMessage).text.toString())
                assertFalse(activity.screenSpinner().isShown)
            }
        }
    }

    /** The details screen's own spinner (beside its error view), not the one of its web view. */
    private fun Activity.screenSpinner(): View =
        (findViewById<View>(R.id.errorView).parent as ViewGroup).children.filterIsInstance<ProgressBar>().single()
}
