/*
 * Gives order-flow tests a way to start OrderActivity from OrderActivityArgs turned into intent
 * extras, and to reach the navigation state inside it through the NavHostFragment found by its
 * container id. AutoPayData fixtures are built from the order id alone.
 */
package pl.garrofen.order

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import pl.bluemedia.autopay.sdk.model.enums.APEnvironmentEnum
import pl.garrofen.R
import pl.garrofen.feature.autopay.ui.model.AutoPayData
import pl.garrofen.feature.order.OrderActivity
import pl.garrofen.feature.order.OrderActivityArgs

/** Opens the order flow as its callers do: OrderActivity with OrderActivityArgs as extras. */
fun launchOrder(args: OrderActivityArgs): ActivityScenario<OrderActivity> = ActivityScenario.launch(
    Intent(ApplicationProvider.getApplicationContext(), OrderActivity::class.java).putExtras(args.toBundle())
)

private val OrderActivity.navHost get() = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment

val OrderActivity.navController: NavController get() = navHost.navController

/**
 * The last child fragment of the host is taken as the one on screen; last() throws if the host
 * holds none yet.
 */
val OrderActivity.currentFragment: Fragment get() = navHost.childFragmentManager.fragments.last()

fun autoPayData(orderId: Long) = AutoPayData(orderId, "token-$orderId", "100200", "acceptor-1", APEnvironmentEnum.SANDBOX, false)
