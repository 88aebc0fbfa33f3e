/*
 * Checks the loyalty program screen reached with no start destination after a login through the
 * app: its points header, the paged activity history and the buttons to rewards and regulations.
 * Before launching, the test adds points and twenty activities to the backend store, so the screen
 * shows these edits together with the store's existing entries.
 */
package pl.garrofen.loyalty

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.idleUntil
import pl.garrofen.logInThroughTheApp
import pl.garrofen.startBackend

/**
 * The program screen, opened without extras after logging in: header from the user's
 * profile and the company's loyalty settings (from the login's user panel), paged history, buttons.
 */
@RunWith(RobolectricTestRunner::class)
class LoyaltyProgramTest {

    private val backend = startBackend()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun headerShowsPointsAndTheirValueHistoryIsPagedAndButtonsNavigate() {
        logInThroughTheApp()
        // The points are set after logging in, so the header can show 1250, and preferences hold
        // 1250, only if the screen fetches the profile again.
        backend.users()[0].addProperty("loyaltyPoints", 1250)
        // Twenty confirmed activities, ids 110 to 129, dated April 10 to 29, each worth 5 points.
        val activities = backend.store.getAsJsonObject("loyalty").getAsJsonArray("activities")
        (10..29).forEach { day ->
            activities.add(JsonObject().apply {
                addProperty("id", 100 + day); addProperty("userId", 1); addProperty("type", "SHARE_CONTENT")
                addProperty("activityDate", "2024-04-$day"); addProperty("points", 5); addProperty("confirmed", true)
            })
        }
        val activity = launchLoyalty()
        val list = activity.findViewById<RecyclerView>(R.id.pageRecycler)

        // One header row plus 26 history rows, made of the 20 added and 6 already in the store.
        // They arrive over pages 0 and 1, as checked below.
        list.awaitRows(1 + 26)
        assertEquals(R.id.loyaltyProgramFragment, activity.currentDestination())
        // Number formatting uses non-breaking or narrow no-break spaces as grouping separators.
        // They are turned into plain spaces so that the expected strings can be typed normally.
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString().replace(Regex("[\u00a0\u202f]"), " ")
        // The stand-in's company: pay by points at 10 pts = 1 zł, rewards and referrals on.
        assertEquals("1 250 pts = 125,00 zł", text(R.id.pointsAndAmount))
        assertEquals("10 pts = 1 zł", text(R.id.pointsExchangeRate))
        assertEquals(1250, appPreferences().userProfile.loyaltyPoints)
        assertEquals(listOf("0", "1"), backend.pagesAsked("loyalty-program/activity"))
        // Positions count the header as row 0, so row 1 is the first history entry and row 26 the
        // last.
        assertEquals(listOf("Content shared", "+5 pts"), list.rowTexts(1, R.id.name, R.id.points))
        assertEquals(listOf("Order 1187", "+790 pts"), list.rowTexts(21, R.id.activityDetails, R.id.points))
        assertEquals(listOf("Reward", "-500 pts"), list.rowTexts(23, R.id.name, R.id.points))
        assertEquals(listOf("Account created", "+100 pts"), list.rowTexts(26, R.id.name, R.id.points))
        assertTrue(activity.findViewById<android.view.View>(R.id.rewards).isVisible)
        assertTrue(activity.findViewById<android.view.View>(R.id.referrals).isVisible)

        // Rewards opens its own fragment. Going back must bring back the program screen, whose
        // regulations button then opens the information clause.
        activity.findViewById<android.view.View>(R.id.rewards).performClick()
        idleUntil { activity.currentDestination() == R.id.loyaltyRewardsFragment }
        activity.onBackPressedDispatcher.onBackPressed()
        idleUntil { activity.findViewById<android.view.View>(R.id.regulations) != null }
        activity.findViewById<android.view.View>(R.id.regulations).performClick()
        idleUntil { activity.currentDestination() == R.id.informationClauseFragment }
    }
}
