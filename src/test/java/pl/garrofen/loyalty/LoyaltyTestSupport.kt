/*
 * Helpers shared by the loyalty tests. They launch the activity, read its current navigation
 * destination, wait for list rows and read their texts, and list which pages the app requested
 * from the backend.
 */
package pl.garrofen.loyalty

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import pl.garrofen.R
import pl.garrofen.backend.Backend
import pl.garrofen.feature.loyaltyprogram.ui.LoyaltyProgramActivity
import pl.garrofen.feature.loyaltyprogram.ui.LoyaltyProgramActivityArgs
import pl.garrofen.feature.loyaltyprogram.ui.model.LoyaltyProgramActivityStartDestination
import pl.garrofen.idleUntil

/** Opens LoyaltyProgramActivity as callers start it: with the start screen in its extras, or none. */
fun launchLoyalty(start: LoyaltyProgramActivityStartDestination? = null): LoyaltyProgramActivity {
    val intent = Intent(ApplicationProvider.getApplicationContext(), LoyaltyProgramActivity::class.java)
    // With no start destination no extras are set, so the activity opens its default screen.
    start?.let { intent.putExtras(LoyaltyProgramActivityArgs(it).toBundle()) }
    return Robolectric.buildActivity(LoyaltyProgramActivity::class.java, intent).setup().get()
}

/**
 * Null while the nav controller has no destination yet, which lets idleUntil keep polling.
 */
fun LoyaltyProgramActivity.currentDestination(): Int? =
    (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController.currentDestination?.id

/** Waits until the list holds [count] rows and lays it out. */
fun RecyclerView.awaitRows(count: Int) = idleUntil {
    // Each poll measures and lays out the list at a fixed 1080 by 4000 pixels, so that its rows
    // become bound view holders that rowTexts can find.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    adapter?.itemCount == count
}

/**
 * Throws if the row at that position is not bound, so call awaitRows first.
 */
fun RecyclerView.rowTexts(position: Int, vararg ids: Int): List<String> =
    findViewHolderForAdapterPosition(position)!!.itemView.let { row -> ids.map { row.findViewById<TextView>(it).text.toString() } }

/** The page numbers the app asked [path] for. */
fun Backend.pagesAsked(path: String): List<String?> =
    requests.filter { it.path!!.contains(path) }.map { it.requestUrl!!.queryParameter("page") }
