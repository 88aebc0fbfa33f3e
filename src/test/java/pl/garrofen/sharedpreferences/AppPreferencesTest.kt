package pl.garrofen.sharedpreferences

import androidx.test.core.app.ApplicationProvider
import java.time.LocalTime
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.App
import pl.garrofen.base.ui.data.ActiveDiet
import pl.garrofen.base.ui.data.CompanyDocument
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.ContactData
import pl.garrofen.base.ui.data.DocumentType
import pl.garrofen.base.ui.data.LocalizationSettings
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.di.AppModule
import pl.garrofen.feature.mydiet.ui.home.model.UiLoyaltyProgram
import pl.garrofen.feature.ordersummary.network.model.OnlinePaymentOperator
import pl.garrofen.feature.reminders.model.EatMealReminder
import pl.garrofen.feature.reminders.model.EatMealsReminders
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.feature.sharedpreferences.AppPreferencesImpl
import pl.garrofen.feature.sharedpreferences.DefaultAppPreferencesFeature
import pl.garrofen.utils.formatWithGroupSeparators

/**
 * What is written is really stored: a new AppPreferencesImpl over the app's preferences (built
 * from the app's own AppModule, as Hilt builds it) reads it back. Test sources are not processed
 * by kapt, so no test entry point can reach the Hilt-built instance.
 */
@RunWith(RobolectricTestRunner::class)
class AppPreferencesTest {

    private val app = ApplicationProvider.getApplicationContext<App>()

    private fun newAppPreferences(): AppPreferences = AppPreferencesImpl(
        AppModule.provideSharedPreferences(app),
        AppModule.provideGson(),
        AppModule.provideMoshi(),
        DefaultAppPreferencesFeature(),
    )

    @Test
    fun storedCompanyUserPanelAndRemindersAreReadBackByANewInstance() {
        val company = CompanyStorage(
            companyId = 7,
            localizationSettings = LocalizationSettings("EUR", Locale.GERMANY),
            contactData = ContactData(phone = "+49 30 1234"),
            documents = listOf(CompanyDocument(DocumentType.LOYALTY_PROGRAM, "https://catering.example/loyalty.pdf")),
            loyaltyProgram = UiLoyaltyProgram.empty().copy(isLoyaltyProgramEnabled = true, payByPointsExchangeRate = 100),
            paymentOperator = OnlinePaymentOperator.STRIPE,
        )
        val diets = listOf(ActiveDiet(listOf("2024-05-06", "2024-05-07")))
        val reminders = EatMealsReminders(listOf(EatMealReminder(isChecked = true, time = LocalTime.of(7, 30))))
        newAppPreferences().apply {
            companyStorage = company.copy(userDeliveryNotificationsEnabled = true)
            userPanelStorage = UserPanelStorage().apply { userId = 42; dietVariants = diets }
            eatMealsReminders = reminders
        }

        val readBack = newAppPreferences()
        assertEquals(company.copy(userDeliveryNotificationsEnabled = true), readBack.getCompanyStorage())
        assertEquals(42L, readBack.userPanelStorage.userId)
        assertEquals(diets, readBack.getUserPanelStorage().getDietVariants())
        assertEquals(reminders, readBack.eatMealsReminders)
        assertEquals("1.250", 1250.formatWithGroupSeparators(readBack))
    }
}
