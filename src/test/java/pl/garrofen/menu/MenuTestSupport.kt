/*
 * Shared helpers for the menu tests. They build the day data the menu screen is launched with,
 * read the RecyclerView's rows and their texts, reach a private view-model field, and find the
 * latest dialog and a meal slot in the backend's JSON store. The row helpers force a measure and
 * layout on every call, so that rows far down the list exist as child views. dishRow and
 * latestDialog poll with idleUntil until their target appears, so callers can use them right after
 * an action that loads asynchronously.
 */
package pl.garrofen.menu

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import org.robolectric.shadows.ShadowDialog
import pl.garrofen.R
import pl.garrofen.backend.Backend
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.menu.ui.MenuActivity
import pl.garrofen.feature.menu.ui.pager.MenuPagerViewModel
import pl.garrofen.feature.mydiet.ui.home.HomeStore
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiMenuPageDayData
import pl.garrofen.idleUntil

/** Order day [orderDayId] of the stand-in's diet 11 (menu.json) as the menu screen gets it. */
fun menuDay(orderDayId: Long, date: String) = UiMenuPageDayData(
    orderId = 1, orderDietId = 11, orderDayId = orderDayId, day = date, dietOwnerName = "Anna Nowak",
    additions = listOf("Orange juice"), firstAvailableDateForAddressChange = "2030-01-01",
    firstAvailableDateForDeliveryCancel = "2030-01-01", deliveryMethod = DeliveryMethod.DELIVERY,
    address = SelectedDeliveryAddressData(userAddressId = 31, formattedAddress = "Prosta 5, 00-001 Warszawa"), pickupPoint = null,
    menuType = "DIET", isSubscription = false,
)

/**
 * Starts MenuActivity through its own intent builder, so the day is packed the way the app packs
 * it.
 */
fun launchMenu(day: UiMenuPageDayData): ActivityScenario<MenuActivity> =
    ActivityScenario.launch(MenuActivity.intent(ApplicationProvider.getApplicationContext(), day))

/** The menu list, laid out so that all its rows are views. */
fun ActivityScenario<MenuActivity>.rows(): List<View> {
    // This is filled inside onActivity on the main thread and returned once that block has run.
    var rows = emptyList<View>()
    onActivity { activity ->
        val recycler = activity.findViewById<RecyclerView>(R.id.mealsRecycler)
        // An exact 1080 by 20000 px size lets the RecyclerView lay out rows for the whole list
        // rather than only the first screenful, so later meals can be found.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 20000)
        // Rows are returned in child order.
        rows = (0 until recycler.childCount).map(recycler::getChildAt)
    }
    return rows
}

/**
 * Depth-first list of the view and all its descendants, with the view itself first.
 */
fun View.allViews(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).allViews() } } ?: emptyList())

fun View.texts(): List<String> = allViews().filterIsInstance<TextView>().map { it.text.toString() }

/** The dish row named [name], once the list shows it. */
fun ActivityScenario<MenuActivity>.dishRow(name: String, index: Int = 0): View {
    var row: View? = null
    // Only rows that have a dishName view count, which skips header rows carrying the same text.
    // index picks among repeated matches, and idleUntil retries with a fresh layout until a row
    // exists.
    idleUntil { row = rows().filter { it.findViewById<View>(R.id.dishName) != null && name in it.texts() }.getOrNull(index); row != null }
    return row!!
}

/** The store of the views around the menu pages, as the shown page's view model holds it. */
fun ActivityScenario<MenuActivity>.homeStore(): HomeStore {
    var store: HomeStore? = null
    onActivity { activity ->
        val viewModel = ViewModelProvider(activity.supportFragmentManager.findFragmentById(R.id.menuContainer)!!)[MenuPagerViewModel::class.java]
        // homeStore is a private field of MenuPagerViewModel, so it is read by reflection;
        // renaming the field breaks this helper at run time, not at compile time.
        store = MenuPagerViewModel::class.java.getDeclaredField("homeStore").apply { isAccessible = true }.get(viewModel) as HomeStore
    }
    return store!!
}

/**
 * Each call lays the list out again, so the texts reflect the adapter's current state.
 */
fun ActivityScenario<MenuActivity>.allTexts(): List<String> = rows().flatMap { it.texts() }

/** The dialog on screen, once one shows. */
fun latestDialog(): AlertDialog {
    // Waits for any dialog to be showing; the cast then throws if the latest dialog is not an
    // AppCompat AlertDialog.
    idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog() as AlertDialog
}

/** Meal slot [orderDayMealId] of the stand-in's store. */
fun Backend.slot(orderDayMealId: Long): JsonObject = store["menu"].asJsonObject.getAsJsonArray("orderDiets")
    .flatMap { it.asJsonObject.getAsJsonArray("days") }.flatMap { it.asJsonObject.getAsJsonArray("meals") }
    .map { it.asJsonObject }.first { it["orderDayMealId"].asLong == orderDayMealId }
