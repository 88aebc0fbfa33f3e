package pl.garrofen.base.ui

import androidx.navigation.NavController
import androidx.navigation.NavDirections

/** Navigates only when the current destination has the action, so a double tap cannot crash. */
fun NavController.safeNavigate(directions: NavDirections) {
    if (currentDestination?.getAction(directions.actionId) != null) navigate(directions)
}
