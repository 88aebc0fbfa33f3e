/*
 * Opens the loyalty activity with REFERRALS in its extras after logIn. It checks that the
 * referrals list is the first screen shown and that it is filled from a single page of the
 * backend's referrals.
 */
package pl.garrofen.loyalty

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.R
import pl.garrofen.feature.loyaltyprogram.ui.model.LoyaltyProgramActivityStartDestination.REFERRALS
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** The activity's extras open the referrals, paged from the stand-in, newest first. */
@RunWith(RobolectricTestRunner::class)
class LoyaltyReferralsTest {

    @Test
    fun referralsOpenDirectlyAndList() {
        val backend = startBackend().apply { logIn() }
        val activity = launchLoyalty(REFERRALS)
        val list = activity.findViewById<RecyclerView>(R.id.referralsRecycler)

        // Two rows arrive in one page, so only page 0 is requested. Row 0 shows the name, a short
        // Polish date and the points.
        list.awaitRows(2)
        assertEquals(R.id.loyaltyReferralsFragment, activity.currentDestination())
        assertEquals(listOf("Maria Wiśniewska", "2 mar 2024", "200 pts"), list.rowTexts(0, R.id.name, R.id.date, R.id.points))
        assertEquals("Jan Kowalski", list.rowTexts(1, R.id.name)[0])
        assertEquals(listOf("0"), backend.pagesAsked("loyalty-program/referrals"))
        backend.shutdown()
    }
}
