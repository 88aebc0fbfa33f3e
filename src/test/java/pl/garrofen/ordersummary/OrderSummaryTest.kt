/*
 * Drives the order summary screen inside a real OrderActivity under Robolectric. A two-diet cart
 * is handed in as navigation arguments, and the test backend prices codes, stores placed orders
 * and knows users. Each test waits on the shown total and acts through the views: the code field
 * and its button in the list rows, the send button, the account checkbox and password fields,
 * consent checkboxes and dialogs. It then checks the arguments passed to the confirmation
 * destination and the order the backend recorded. setUp stores a company with one delivery area,
 * and tests that log in or alter the company do so before open().
 */
package pl.garrofen.ordersummary

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pl.garrofen.R
import pl.garrofen.appPreferences
import pl.garrofen.backend.Backend
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.DeliveryArea
import pl.garrofen.base.ui.data.LocalizationSettings
import pl.garrofen.feature.chooseadditions.ui.model.AdditionType
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.company.model.UserAccountCreationPolicy
import pl.garrofen.feature.common.order.OrderUserData
import pl.garrofen.feature.common.userprofile.network.model.DepositPaymentState
import pl.garrofen.feature.common.userprofile.network.model.UserRefundableDeposit
import pl.garrofen.feature.consents.ui.model.ConsentItem
import pl.garrofen.feature.consents.ui.model.ConsentType
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.mydiet.ui.home.model.UiLoyaltyProgram
import pl.garrofen.feature.order.OrderActivity
import pl.garrofen.feature.order.OrderActivityArgs
import pl.garrofen.feature.ordersummary.network.model.DepositType
import pl.garrofen.feature.ordersummary.network.model.MandatoryDepositType
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs
import pl.garrofen.feature.ordersummary.ui.model.UiOrderResult
import pl.garrofen.feature.userdata.ui.model.UiDietOwner
import pl.garrofen.feature.userdata.ui.model.UiUserProfile
import pl.garrofen.idleUntil
import pl.garrofen.logIn
import pl.garrofen.startBackend
import pl.garrofen.utils.formatCurrency

/**
 * The order summary opened by OrderActivity with two diets, against the backend stand-in: diet 1
 * is 5 days at 50.00 with a per-day juice (4.00) and two snack boxes (12.50 each), diet 2 is 3 of
 * the same days at 40.00; delivery costs 5.00 per delivery day: 250 + 20 + 25 + 120 + 25 = 440.00.
 */
@RunWith(RobolectricTestRunner::class)
class OrderSummaryTest {
    private lateinit var backend: Backend
    private lateinit var activity: OrderActivity
    /**
     * Five consecutive weekdays; diet 1 takes them all and diet 2 the last three, so both diets
     * share delivery days.
     */
    private val days = listOf("2025-03-03", "2025-03-04", "2025-03-05", "2025-03-06", "2025-03-07")

    @Before
    fun setUp() {
        // There is no logIn here, so a test runs as a guest unless it logs in itself.
        backend = startBackend()
        // The single delivery area, id 1, matches the address open() builds; Locale.US fixes how
        // prices are formatted both on screen and in price().
        appPreferences().companyStorage = CompanyStorage(
            companyId = 1, code = "GARROFEN", countryCode = "PL",
            localizationSettings = LocalizationSettings("PLN", Locale.US),
            deliveryAreas = listOf(DeliveryArea(1, onlinePaymentsAvailable = true, cashAvailable = true, wireTransferAvailable = false)),
            customerAppPromoCodeFormAvailable = true, showPromoCodeForm = true,
            userAccountCreationPolicy = UserAccountCreationPolicy.OPTIONAL,
        )
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun signedInUserSeesTotalsTriesCodesDeletesADietAndOrders() {
        backend.logIn()
        open()
        awaitTotal("440.00")

        // An unknown code: the toast appearing shows the reply has arrived, and the total stays
        // 440.00.
        enterCode("NOPE")
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        awaitTotal("440.00")

        enterCode("SAVE10")
        // SAVE10 takes 10 %, so 440.00 × 0.9 = 396.00.
        awaitTotal("396.00")
        // The undiscounted total is still shown beside the new one.
        assertEquals(price("440.00"), text(R.id.oldTotalPrice))

        // Without diet 2 and its days: 250 + 20 + 25 + 25 delivery = 320.00, less the 10 % code.
        rowButtons(getString(R.string.dietdeleteDiet))[1].performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 320.00 × 0.9 = 288.00.
        awaitTotal("288.00")
        // The removal also reaches the activity's order state, where the cart now holds only diet
        // 1.
        assertEquals(listOf(1L), activity.orderStore.uiState.value.orderSummaryFragmentArgs!!.shoppingCart.map { it.orderDietId })

        view<View>(R.id.buttonSendOrder).performClick()
        val result = awaitConfirmation()
        assertEquals(BigDecimal("288.00"), result.totalPrice)
        // The backend keeps each placed order; the last one is the order just sent.
        val order = placedOrder()
        assertEquals("SAVE10", order["promoCode"].asString)
        // Without touching the payment choice, the order goes out as ONLINE.
        assertEquals("ONLINE", order.getAsJsonObject("payment")["paymentType"].asString)
        assertEquals(BigDecimal("288.00"), order["totalPrice"].asBigDecimal)
        // Points earned on the whole units paid (one per unit) are added to the seed user's 120.
        assertEquals(120 + 288, appPreferences().userProfile.loyaltyPoints)
    }

    @Test
    fun guestWithAReferralCodeOrdersWithoutAnAccount() {
        open()
        awaitTotal("440.00")
        enterCode("FRIEND15")
        // FRIEND15 takes 15 %, so 440.00 × 0.85 = 374.00.
        awaitTotal("374.00")

        view<View>(R.id.buttonSendOrder).performClick()
        val result = awaitConfirmation()
        assertEquals(BigDecimal("374.00"), result.totalPrice)
        val order = placedOrder()
        // The referral code goes out in referenceCode; with the account box left unticked,
        // createUser is false.
        assertEquals("FRIEND15", order["referenceCode"].asString)
        assertFalse(order["createUser"].asBoolean)
    }

    @Test
    fun guestCannotCreateAnAccountForAnEmailThatHasOne() {
        // This email already has an account in the test backend.
        open(email = "anna@example.com")
        awaitTotal("440.00")
        // Ticking the box reveals the password fields; the test waits for them before typing.
        view<View>(R.id.createAccountCheckBox).performClick()
        idleUntil { view<View>(R.id.passwordInput).visibility == View.VISIBLE }
        listOf(R.id.passwordInput, R.id.repeatPasswordInput).forEach {
            // The same password goes in both fields, so the passwords match and the email is what
            // gets rejected.
            view<ViewGroup>(it).findEditText().setText("abcdef1!")
        }
        view<View>(R.id.buttonSendOrder).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(message.toString(), message.contains(getString(R.string.useremailAlreadyUsed)))
        // The rejection happens before any order is posted to the backend.
        assertFalse(backend.requests.any { it.path == "/api/orders/web" })
    }

    @Test
    fun guestMakingAnAccountWithTheMarketingAgreementEarnsThePointsTheScreenShows() {
        // The loyalty program and marketing agreement of the stand-in's company, and a promo code of the test's own.
        appPreferences().companyStorage = appPreferences().companyStorage.copy(
            loyaltyProgram = UiLoyaltyProgram.empty().copy(
                isLoyaltyProgramEnabled = true, isOrderPointsEnabled = true, orderPointsExchangeRate = 1,
                createAccountPoints = 50, marketingAgreementPoints = 30,
            ),
            agreements = listOf(ConsentItem.UiAgreement(1, "News and offers by email", ConsentType.MARKETING_AGREEMENT)),
        )
        // Registers WELCOME5 as a fixed 5.00 off in the backend's summary data.
        backend.store.getAsJsonObject("orderSummary").getAsJsonArray("promoCodes")
            .add(JsonParser.parseString("""{"code": "WELCOME5", "discountType": "AMOUNT", "discount": 5}"""))
        open(email = "new@example.com")
        awaitTotal("440.00")
        enterCode("WELCOME5")
        // 440.00 − 5.00 = 435.00.
        awaitTotal("435.00")

        view<View>(R.id.createAccountCheckBox).performClick()
        idleUntil { view<View>(R.id.passwordInput).visibility == View.VISIBLE }
        listOf(R.id.passwordInput, R.id.repeatPasswordInput).forEach {
            view<ViewGroup>(it).findEditText().setText("abcdef1!")
        }
        // The only consent row's checkbox, the marketing agreement.
        view<ViewGroup>(R.id.consentsRecyclerView).allViews().filterIsInstance<CheckBox>().single().performClick()
        // 435 for the price, 50 for the account, 30 for the agreement.
        idleUntil { text(R.id.loyaltyPoints) == "+515 pts" }
        view<View>(R.id.buttonSendOrder).performClick()
        awaitConfirmation()
        // The new user in the backend holds exactly the points the screen promised.
        assertEquals(515, backend.users().single { it["login"].asString == "new@example.com" }["loyaltyPoints"].asInt)
    }

    @Test
    fun aPaidConditionalDepositIsChargedOnlyForTheDietsBeyondIt() {
        backend.logIn()
        // Switches to company 2 before open(), keeping the rest of setUp's company.
        appPreferences().companyStorage = appPreferences().companyStorage.copy(companyId = 2)
        // The user has one diet deposit already paid, which the summary counts against one diet's
        // box.
        appPreferences().userProfile = UiUserProfile(
            userRefundableDeposits = listOf(
                UserRefundableDeposit(2, DepositType.DIET, MandatoryDepositType.MANDATORY_CONDITIONALLY, MandatoryDepositType.MANDATORY, DepositPaymentState.PAID)
            )
        )
        open()
        // Each diet gets a box (10.00); the one already paid frees the last diet's box.
        awaitTotal("450.00")
        // In the box rows of both diets, the first is charged and locked and the second free and
        // optional, as 440.00 + 10.00 = 450.00 shows.
        val boxes = rows().filterIsInstance<CheckBox>().filter { it.text.startsWith("Box") }
        assertEquals(listOf(true, false), boxes.map { it.isChecked })
        assertEquals(listOf(false, true), boxes.map { it.isEnabled })
        // Opting into the second box adds its 10.00, giving 460.00.
        boxes[1].performClick()
        awaitTotal("460.00")
    }

    private fun open(email: String = "guest@example.com") {
        // Prices a diet as per-day rate × days, e.g. 50.00 × 5 = 250.00, and uses that one amount
        // as diet, discount and total price.
        fun diet(id: Long, caloric: Long, days: List<String>, perDay: String, additions: List<UiAddition> = emptyList()) =
            BigDecimal(perDay).multiply(days.size.toBigDecimal()).let { price ->
                ShoppingCartData(
                    itemId = id, orderDietId = id, dietId = id, dietVariantId = id, dietCaloricVariantId = caloric,
                    dietName = "Diet $id", stringCalendarDays = days, numberOfDays = days.size.toLong(),
                    priceInRange = BigDecimal(perDay), dietPrice = price, discountPrice = price, totalPrice = price,
                    dietOwner = UiDietOwner(1, "Anna"), additions = additions,
                )
            }
        // The juice is a per-diet addition counted once per day and the snack box an order
        // addition with a multiplier of 2, giving the 20.00 and 25.00 in the totals.
        val cart = listOf(
            diet(1, 11, days, "50.00", listOf(
                UiAddition(5, name = "Juice", additionType = AdditionType.DIET, price = BigDecimal("4.00"), multiplier = 1),
                UiAddition(6, name = "Snack box", additionType = AdditionType.ORDER, price = BigDecimal("12.50"), multiplier = 2),
            )),
            diet(2, 21, days.drop(2), "40.00"),
        )
        // Delivery area 1 is the one setUp stores, with online and cash payments.
        val address = SelectedDeliveryAddressData(
            userAddressId = 100, street = "Long", buildingNumber = "1", postcode = "00-001", city = "Warsaw",
            deliveryAreaId = 1, userData = OrderUserData(email = email, firstName = "Ewa", lastName = "Lis"),
        )
        val args = OrderSummaryFragmentArgs(false, emptyList(), days, address, cart, DeliveryMethod.DELIVERY, null)
        val intent = Intent(ApplicationProvider.getApplicationContext(), OrderActivity::class.java)
            .putExtras(OrderActivityArgs(orderSummaryFragmentArgs = args).toBundle())
        // setup() takes the activity through create, start and resume, so the summary is on screen
        // when open() returns.
        activity = Robolectric.buildActivity(OrderActivity::class.java, intent).setup().get()
    }

    private val navController get() =
        (activity.supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController

    /**
     * The backend appends each placed summary order to this array.
     */
    private fun placedOrder() = backend.store.getAsJsonArray("summaryOrders").last().asJsonObject

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    private fun getString(id: Int) = activity.getString(id)

    /**
     * Formats with the stored company's currency settings, so results compare with the screen's
     * text.
     */
    private fun price(value: String) = BigDecimal(value).formatCurrency(appPreferences())

    /**
     * Waits until the discounted total shows the formatted amount.
     */
    private fun awaitTotal(value: String) = idleUntil { text(R.id.discountedPrice) == price(value) }

    private fun awaitConfirmation(): UiOrderResult {
        // Placing an order navigates to the confirmation, whose orderResult argument carries the
        // result the tests check.
        idleUntil { navController.currentDestination?.id == R.id.confirmationFragment }
        @Suppress("DEPRECATION")
        return navController.currentBackStackEntry!!.arguments!!.getParcelable("orderResult")!!
    }

    /** The views of the summary list's rows, laid out. */
    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.recyclerview)
        // RecyclerView only makes child views for rows it lays out, so a tall exact size gets
        // every row of this short list laid out at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Each row and all its descendants, in order.
        return (0 until list.childCount).flatMap { list.getChildAt(it).allViews() }
    }

    private fun rowButtons(label: String) = rows().filterIsInstance<Button>().filter { it.text == label }

    private fun enterCode(code: String) {
        // Cleared first so a later toast check sees only this code's reply.
        ShadowToast.reset()
        // The code field is the only EditText among the rows.
        rows().filterIsInstance<EditText>().single().setText(code)
        rowButtons(getString(R.string.ordersummaryApply)).single().performClick()
    }

    private fun View.allViews(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

    /**
     * Text input containers wrap their EditText; the first one found is the one typed into.
     */
    private fun ViewGroup.findEditText() = allViews().filterIsInstance<EditText>().first()
}
