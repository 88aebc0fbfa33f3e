/*
 * Drives the day menu screen against the backend after logIn. One day is opened to check the
 * loaded content and to switch the selected dish. Another day is opened to rate a served dish
 * through a dialog. Each result is checked both on screen and in the backend store.
 */
package pl.garrofen.menu

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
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
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** The day menu screen against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MenuPagerScreenTest {
    private val backend = startBackend().apply { logIn() }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun loadsADaySelectsADishAndRatesTheServedDish() {
        // A dish of the test's own, offered at breakfast of that day.
        backend.store["menu"].asJsonObject.getAsJsonArray("dishes").add(JsonObject().apply {
            addProperty("mealDishId", 61); addProperty("name", "Shakshuka"); addProperty("description", "Eggs in tomato sauce")
        })
        // Adding dish 61 to the dishIds of slot 1010 is what makes the new dish appear in that
        // day's list.
        backend.slot(1010).getAsJsonArray("dishIds").add(61)
        // use closes the launched menu at the end of each block.
        launchMenu(menuDay(101, "2030-01-14")).use { menu ->
            assertTrue(menu.dishRow("Porridge with berries").findViewById<CheckBox>(R.id.selectCheckBox).isChecked)
            assertTrue(menu.allTexts().containsAll(listOf("Breakfast", "Lunch", "Orange juice", "Prosta 5, 00-001 Warszawa")))
            // A day loaded fresh shows the views under the menu.
            assertTrue(menu.homeStore().myDietViewsState.value.areViewsUnderMenuVisible)

            // Checking another dish saves it as the slot's selectedDishId on the backend. The
            // screen then unchecks the earlier dish, leaving one selected dish per slot.
            menu.dishRow("Shakshuka").findViewById<CheckBox>(R.id.selectCheckBox).performClick()
            idleUntil { backend.slot(1010)["selectedDishId"].asLong == 61L }
            idleUntil { menu.dishRow("Shakshuka").findViewById<CheckBox>(R.id.selectCheckBox).isChecked }
            assertTrue(!menu.dishRow("Porridge with berries").findViewById<CheckBox>(R.id.selectCheckBox).isChecked)
        }

        launchMenu(menuDay(100, "2030-01-13")).use { menu ->
            menu.dishRow("Chicken curry").findViewById<Button>(R.id.rateButton).performClick()
            val dialog = latestDialog()
            val views = dialog.window!!.decorView.allViews()
            // The dialog holds one rating bar and one comment field, found among all the views of
            // its window.
            views.filterIsInstance<RatingBar>().single().rating = 4f
            views.filterIsInstance<EditText>().single().setText("Tasty")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Waits for the row to show the submitted rating.
            idleUntil { "Your rating: 4" in menu.dishRow("Chicken curry").texts() }
            val rating = backend.store["menu"].asJsonObject.getAsJsonArray("ratings").single().asJsonObject
            // The stored rating names order-day meal 1001 and dish 3.
            assertEquals(listOf(1001L, 3L), listOf(rating["orderDayMealId"].asLong, rating["mealDishId"].asLong))
            assertEquals("Tasty", rating["comment"].asString)
            // After the rating, the points in the stored profile rise by 10 from 120.
            assertEquals(120 + 10, appPreferences().userProfile.loyaltyPoints)
        }
    }
}
