/*
 * Gets the food rating and survey providers from the app's Hilt graph through their entry points,
 * sends through them to the local backend, and checks what the backend stored and what the app
 * saved locally. Each send returns a LiveData of FetchState, and outcome() waits for the terminal
 * state that belongs to that send. The survey part first sends an incomplete answer, expecting an
 * ApiException, and then a complete one.
 */
package pl.garrofen.menu

import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.App
import pl.garrofen.appPreferences
import pl.garrofen.base.network.repository.exception.ApiException
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.menu.ui.model.UiMealDishDescription
import pl.garrofen.feature.ratefood.ui.RateFoodEntryPoint
import pl.garrofen.feature.ratefood.ui.RateFoodProvider
import pl.garrofen.feature.ratefood.ui.model.UiFoodRatingForm
import pl.garrofen.feature.surveys.summary.ui.SurveySummaryEntryPoint
import pl.garrofen.feature.surveys.summary.ui.model.UiAnsweredSurveyForm
import pl.garrofen.feature.surveys.summary.ui.model.UiAnsweredSurveyForm.Answer
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** RateFoodProvider and SurveySummaryProvider as the app's graph makes them, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class RateFoodAndSurveyTest {
    private val backend = startBackend().apply { logIn() }
    private val app = ApplicationProvider.getApplicationContext<App>()

    @After
    fun tearDown() = backend.shutdown()

    /** The outcome of the send just made (the providers' LiveData keeps the previous one). */
    private fun <T> LiveData<FetchState<T>>.outcome(): FetchState<T> {
        // The value held before the send is remembered by identity. observeForever delivers the
        // current value at once, so without this check an earlier result would end the wait.
        val earlier = value
        var last: FetchState<T>? = null
        observeForever { if (it !== earlier) last = it }
        // Loading states are passed over; only Success or Error ends the wait.
        idleUntil { last is FetchState.Success || last is FetchState.Error }
        return last!!
    }

    @Test
    fun aRatingAndASurveyAnswerAreSent() {
        val servedLunch = UiMealDish(
            3, 1001, UiMealDishDescription("Chicken curry", null, null, null, null), "Lunch", null, false, 0f, null,
            false, true, true, IngredientsAllergensShowPolicy.HIDDEN, false, false, false, false,
        )
        val rating = EntryPointAccessors.fromApplication(app, RateFoodEntryPoint::class.java).rateFoodProvider()
            .sendFoodRating(RateFoodProvider.Query(servedLunch, UiFoodRatingForm(5f, " Great ")))
            .outcome() as FetchState.Success
        // The rating adds 10 points, so 120 becomes 130, both in the response and in the user
        // profile stored in preferences.
        assertEquals(120 + 10, rating.result.loyaltyPoints)
        assertEquals(120 + 10, appPreferences().userProfile.loyaltyPoints)
        // The comment reaches the backend trimmed, so " Great " is stored as "Great", and exactly
        // one rating exists.
        assertEquals("Great", backend.store["menu"].asJsonObject.getAsJsonArray("ratings").single().asJsonObject["comment"].asString)

        val surveys = EntryPointAccessors.fromApplication(app, SurveySummaryEntryPoint::class.java).surveySummaryProvider()
        // Survey 5 with only question 1 answered is rejected, and this surfaces as an Error whose
        // cause is an ApiException.
        val unanswered = surveys.sendSurvey(UiAnsweredSurveyForm(5, listOf(Answer(1, "Very much")))).outcome()
        assertTrue((unanswered as FetchState.Error).cause is ApiException)
        surveys.sendSurvey(UiAnsweredSurveyForm(5, listOf(Answer(1, "Very much"), Answer(2, "Soups")))).outcome()
            as FetchState.Success
        val answers = backend.store["menu"].asJsonObject.getAsJsonArray("surveys")[0].asJsonObject.getAsJsonArray("answers")
        // Only the complete submission is stored, and its second answer is "Soups".
        assertEquals("Soups", answers.single().asJsonObject.getAsJsonArray("answers")[1].asJsonObject["answer"].asString)
    }
}
