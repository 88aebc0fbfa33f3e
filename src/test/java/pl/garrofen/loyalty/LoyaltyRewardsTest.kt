/*
 * Opens the loyalty activity on REWARDS after logIn and checks paging, the detail screen and the
 * empty state. Both tests work on the store's rewards array through a field, so each test first
 * shapes it, adding rewards or clearing it before launching.
 */
package pl.garrofen.loyalty

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.feature.loyaltyprogram.ui.model.LoyaltyProgramActivityStartDestination.REWARDS
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** The rewards list, paged from the stand-in, opens a reward; no rewards show the empty state. */
@RunWith(RobolectricTestRunner::class)
class LoyaltyRewardsTest {

    private val backend = startBackend().apply { logIn() }
    /**
     * A reference into the backend store: adding or removing here changes what the backend serves.
     */
    private val rewards = backend.store.getAsJsonObject("loyalty").getAsJsonArray("rewards")

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun rewardsArePagedAndATapOpensTheReward() {
        (4L..12L).forEach { id ->
            rewards.add(JsonObject().apply {
                addProperty("id", id); addProperty("companyId", 1); addProperty("name", "Reward $id")
                addProperty("description", "About $id"); addProperty("points", 3000 + id)
            })
        }
        // Nine rewards, 4 to 12, join three already in the store for company 1, which gives the 12
        // rows awaited below. This one belongs to company 2 and must not be listed.
        rewards.add(JsonObject().apply { addProperty("id", 99); addProperty("companyId", 2); addProperty("points", 1) })
        val activity = launchLoyalty(REWARDS)
        val list = activity.findViewById<RecyclerView>(R.id.rewardsRecycler)

        list.awaitRows(12)
        assertEquals(R.id.loyaltyRewardsFragment, activity.currentDestination())
        // Twelve rows take two requests, for pages 0 and 1.
        assertEquals(listOf("0", "1"), backend.pagesAsked("loyalty-program/rewards"))
        assertEquals(listOf("Free dessert", "500 pts"), list.rowTexts(0, R.id.name, R.id.points))
        // Row 11 is the last one. Non-breaking spaces are removed because the number may be
        // formatted with a grouping separator.
        assertEquals(listOf("Reward 12", "3012 pts"), list.rowTexts(11, R.id.name, R.id.points).map { it.replace("\u00a0", "") })

        // Row 1 is a reward already in the store. Its details load after the navigation, so the
        // test waits for the description before checking the points.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idleUntil { activity.currentDestination() == R.id.loyaltyRewardDetailsFragment }
        idleUntil { activity.findViewById<TextView>(R.id.description)?.text == "An extra snack with every meal of one day." }
        assertEquals("900 pts", activity.findViewById<TextView>(R.id.points).text)
    }

    @Test
    fun noRewardsShowTheEmptyState() {
        // Empties the shared array in place by removing index 0 until nothing is left.
        while (rewards.size() > 0) rewards.remove(0)
        val activity = launchLoyalty(REWARDS)

        idleUntil { activity.findViewById<android.view.View>(R.id.errorView).isVisible }
        assertEquals("There are no rewards yet.", activity.findViewById<TextView>(R.id.errorMessage).text)
        // With no rewards, the error view carries the empty message and the list is hidden.
        assertFalse(activity.findViewById<RecyclerView>(R.id.rewardsRecycler).isVisible)
    }
}
