/*
 * Drives the menu screen with Robolectric against a local backend to check its meal selection
 * rules. With the multiple-choice company setting, a meal's slots become one row with counters,
 * and those counters must add up to the slot count before Save writes the dishes to the backend. A
 * reviewable day, and the selected-meal-only setting, each change how a dish is picked instead.
 * Each test sets the company storage in preferences before launching the menu and reads the
 * outcome both from the screen and from the backend's JSON store.
 */
package pl.garrofen.menu

import android.view.View
import android.widget.Button
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** The menu's selection rules: counters over a meal's slots, and which company setting picks the selection type. */
@RunWith(RobolectricTestRunner::class)
class MenuSelectionRulesTest {
    /**
     * Each test instance starts its own backend and logs in at construction, before any test body
     * runs; tearDown shuts it down after each test.
     */
    private val backend = startBackend().apply { logIn() }

    @After
    fun tearDown() = backend.shutdown()

    private fun View.click(id: Int) = findViewById<Button>(id).performClick()

    /**
     * Reads a dish row's counter text; for example, it is "2" when both lunch slots hold the same
     * dish.
     */
    private fun View.count() = findViewById<android.widget.TextView>(R.id.selectionCount).text.toString()

    @Test
    fun multiSelectCountersFillEverySlotOfAMealBeforeSaving() {
        appPreferences().companyStorage = CompanyStorage(mealsMultipleChoiceView = "MULTIPLE_CHOICE")
        launchMenu(menuDay(101, "2030-01-14")).use { menu ->
            // Lunch's two slots (both chicken curry) are one meal with counters.
            assertEquals("2", menu.dishRow("Chicken curry").count())
            assertEquals(1, menu.allTexts().count { it == "Lunch" })

            // Both lunch slots are already counted on the curry, so incrementing a third dish is
            // refused with a toast and its counter stays at 0.
            menu.dishRow("Salmon salad").click(R.id.incrementButton)
            idleUntil { ShadowToast.getTextOfLatestToast() == "You can select up to 2 dishes for this meal" }
            assertEquals("0", menu.dishRow("Salmon salad").count())

            menu.dishRow("Chicken curry").click(R.id.decrementButton)
            idleUntil { menu.dishRow("Chicken curry").count() == "1" }
            // With only 1 of Lunch's 2 slots counted, Save is rejected with a toast that names the
            // meal.
            menu.rows().first { "Save" in it.texts() }.performClick()
            idleUntil { ShadowToast.getTextOfLatestToast() == "Select 2 dishes for Lunch" }

            menu.dishRow("Salmon salad").click(R.id.incrementButton)
            idleUntil { menu.dishRow("Salmon salad").count() == "1" }
            menu.rows().first { "Save" in it.texts() }.performClick()
            // With 1 curry plus 1 salmon, the save writes salmon (dish 5) to slot 1012 and keeps
            // curry (dish 3) in slot 1011; the wait ends once the backend store shows the new
            // dish.
            idleUntil { backend.slot(1012)["selectedDishId"].asLong == 5L }
            assertEquals(3L, backend.slot(1011)["selectedDishId"].asLong)
            // The Save row disappears once nothing is left pending.
            idleUntil { "Save" !in menu.allTexts() }
        }
    }

    @Test
    fun aReviewableDayIsSingleSelectAndSelectedMealOnlyPicksADish() {
        appPreferences().companyStorage = CompanyStorage(mealsMultipleChoiceView = "MULTIPLE_CHOICE")
        launchMenu(menuDay(100, "2030-01-13")).use { menu ->
            val served = menu.dishRow("Chicken curry")
            // Day 100 shows the served dish with a rate button and no counter, even under the
            // multiple-choice setting.
            assertFalse(served.findViewById<View>(R.id.counter).isShown)
            assertTrue(served.findViewById<View>(R.id.rateButton).isShown)
        }

        // Replacing the company storage switches the next launch to the selected-meal-only view.
        appPreferences().companyStorage = CompanyStorage(mealSelectionView = "SELECTED_MEAL_ONLY")
        launchMenu(menuDay(101, "2030-01-14")).use { menu ->
            menu.dishRow("Porridge with berries").click(R.id.exchangeButton)
            // In this view the alternative dish is not listed in the rows, only in the exchange
            // dialog.
            assertFalse("Scrambled eggs" in menu.allTexts())
            val picker = latestDialog().listView
            // Clicking item 1 of the dialog's list stores dish 2 in slot 1010; the row then shows
            // the eggs and no longer the porridge.
            picker.performItemClick(picker.adapter.getView(1, null, picker), 1, 1)
            idleUntil { backend.slot(1010)["selectedDishId"].asLong == 2L }
            menu.dishRow("Scrambled eggs")
            assertFalse("Porridge with berries" in menu.allTexts())
        }
    }
}
