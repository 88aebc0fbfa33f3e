/*
 * Checks the order provider that Hilt builds for the app, run against a test backend with a
 * logged-in user. It covers the last order with its diets and categories, both diet list calls,
 * the discounts for one pickup query and how the resulting cart entry survives parcelling. It also
 * covers payment retry and a guest's Rx discounts call. Company settings are written to
 * preferences before the provider is asked, and the cart's day display mode is then expected to
 * match the stored meals selection period.
 */
package pl.garrofen.order

import android.os.Parcel
import androidx.test.core.app.ApplicationProvider
import dagger.hilt.android.EntryPointAccessors
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pl.garrofen.App
import pl.garrofen.appPreferences
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.order.ui.OrderProvider
import pl.garrofen.feature.order.ui.OrderProviderEntryPoint
import pl.garrofen.feature.order.ui.model.DataQuery
import pl.garrofen.feature.order.ui.model.UiRepeatOrderDiet
import pl.garrofen.feature.selectdeliverymeals.ui.model.DeliveryDayDisplayMode
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend

/** OrderProvider as the app's graph makes it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class OrderProviderTest {
    /**
     * Each test instance starts its own backend and logs in against it; tearDown shuts it down
     * after every test.
     */
    private val backend = startBackend().apply { logIn() }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun lastOrderDietsDiscountsAndRetryComeFromTheStandIn() = runBlocking {
        appPreferences().companyStorage = CompanyStorage(companyId = 1, mealsSelectionPeriod = "DELIVERY")
        // Taken from the application's entry point, so the provider comes with the dependencies
        // the app's graph gives it.
        val provider = EntryPointAccessors.fromApplication(ApplicationProvider.getApplicationContext<App>(), OrderProviderEntryPoint::class.java)
            .orderProvider()

        // The newest order (5) holds Vege 1800 kcal, found in the catalogue as diet 2, caloric variant 91.
        val last = (provider.getLastOrderV2() as OrderProvider.LastOrderResult.Success).data
        assertEquals(5L, last.order!!.orderId)
        assertEquals(listOf(UiRepeatOrderDiet(51, 2, 9, 91, "Vege", "Classic", "1800 kcal")), last.order!!.dietList)
        assertEquals(listOf("Low carb", "Plant based"), last.categories.map { it.name })

        // The suspend call for company 1 and the LiveData call give different lists: two diets
        // here, three below.
        assertEquals(listOf("Keto", "Low GI"), (provider.getDietsList(1) as OrderProvider.DietListResult.Success).data.map { it.name })
        val chooseADiet = provider.getDietList()
        // The LiveData call loads asynchronously, so the test waits for a Success state before
        // reading it.
        idleUntil { chooseADiet.value is FetchState.Success }
        assertEquals(listOf("Keto", "Vege", "Low GI"), (chooseADiet.value as FetchState.Success).result.map { it.name })

        // Pickup of Keto 1500 kcal: the pickup price, the user's 10% on Keto, no amount discount, the trial period.
        val pickup = DataQuery(1, 7, 71, DeliveryMethod.PICKUP, deliveryAreaId = 3)
        // One query goes in and exactly one cart entry must come out; single() fails the test
        // otherwise.
        val cart = (provider.getDiscountsV2(hashSetOf(pickup)) as OrderProvider.DiscountsResult.Success).data.single()
        with(cart.shoppingCartData) {
            assertEquals(BigDecimal("54.90"), dietPrice)
            assertEquals(BigDecimal("0.10"), userDiscount)
            assertNull(userDiscountAmount)
            assertEquals(listOf(1L), testOrderPeriodsIds)
            assertEquals(DeliveryDayDisplayMode.DELIVERY, deliveryDayDisplayMode)
            assertEquals("Keto" to "Standard", dietCategory to dietVariantName)
        }
        assertEquals(
            listOf(Triple(1L, "Orange juice", BigDecimal("6.50")), Triple(2L, "Protein bar", BigDecimal("8.00"))),
            cart.additions.map { Triple(it.id, it.name, it.price) }
        )
        // The cart entry travels to the summary as a navigation argument.
        val parcel = Parcel.obtain().apply { cart.shoppingCartData.writeToParcel(this, 0); setDataPosition(0) }
        // Writing to the parcel and reading back through CREATOR must give an equal object, or the
        // entry would change on its way to the summary.
        assertEquals(cart.shoppingCartData, ShoppingCartData.CREATOR.createFromParcel(parcel))

        val retry = (provider.retryOrderV2(5) as OrderProvider.RetryOrderResult.Success).data
        // The retry URL is built on the test backend's base URL, for order 5 and its first
        // attempt.
        assertEquals("${backend.baseUrl}/payments/5?attempt=1", retry.paymentUrl)
        // Order 1 cannot be retried, and the provider reports that as an Error result rather than
        // throwing.
        assertTrue(provider.retryOrderV2(1) is OrderProvider.RetryOrderResult.Error)

        // A guest's Rx call names the stored company, as the suspend one does.
        appPreferences().accessToken = null
        // With no access token the user is a guest, yet the same pickup query still prices the
        // diet at 54.90 through the Rx path.
        val guestCart = provider.getDiscounts(hashSetOf(pickup))
        idleUntil { guestCart.value is FetchState.Success }
        assertEquals(BigDecimal("54.90"), (guestCart.value as FetchState.Success).result.single().shoppingCartData.dietPrice)
    }
}
