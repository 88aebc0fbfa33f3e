/*
 * Hosts the ordering flow and picks which screen of the new_order navigation graph opens first. On
 * creation it reads OrderActivityArgs from the launching intent's extras, inflates the graph and
 * tests the argument fields in a fixed order, using the first one that is non-null. Some
 * destinations get their data through the injected OrderStore, and others get it as a default
 * argument attached to the graph. The activity also routes string resources through the Lokalise
 * context wrapper, turns off autofill for its window and passes deprecated activity results on to
 * a child fragment of the nav host.
 */
package pl.garrofen.feature.order

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.navigation.NavArgument
import androidx.navigation.NavGraph
import androidx.navigation.NavType
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.lokalise.sdk.LokaliseContextWrapper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.databinding.ActivityOrderBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.autopay.ui.model.AutoPayData
import pl.garrofen.feature.chooseadeliveryaddress.ui.ChooseADeliveryAddressArgs
import pl.garrofen.feature.common.order.OrderStore
import pl.garrofen.feature.dietconfiguration.ui.model.DietConfigurationFragmentArgs
import pl.garrofen.feature.menupreview.ui.model.MenuPreviewFragmentArgs
import pl.garrofen.feature.order.ui.model.DietVariantNavigationDestination
import pl.garrofen.feature.order.ui.model.UiChooseADiet
import pl.garrofen.feature.ordersummary.ui.model.OrderSummaryFragmentArgs

@AndroidEntryPoint(AppCompatActivity::class)
class OrderActivity : Hilt_OrderActivity() {

    /**
     * Hilt fills this in during super.onCreate, so it can be used from
     * changeNavGraphStartDestination onward. Several start destinations are handed their data
     * through this store rather than through navigation arguments.
     */
    @Inject
    lateinit var orderStore: OrderStore
    private val binding by viewBinding(ActivityOrderBinding::inflate)
    /**
     * This is lazy because the NavHostFragment exists only after setContentView has inflated the
     * layout. Reading it earlier would make findFragmentById return null and the cast would throw.
     */
    private val navController by lazy { (supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment).navController }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Autofill is turned off before the layout is attached, so it covers the whole view tree
        // that setContentView adds.
        disableAutoFill()
        setContentView(binding.root)
        // This must run after setContentView, because it looks up the nav host inside the inflated
        // layout.
        changeNavGraphStartDestination()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    private fun changeNavGraphStartDestination() {
        // Without extras this returns early, so setGraph is never called and the nav host keeps
        // whatever graph it already had.
        val extras = intent.extras ?: return
        val args = OrderActivityArgs.fromBundle(extras)
        val navHost = supportFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
        val inflater = navHost.navController.navInflater
        // A fresh graph is inflated so the start destination and arguments can be changed before
        // it is handed to the controller.
        val newOrderGraph = inflater.inflate(R.navigation.new_order)
        val autoPayData = args.autoPayData
        val orderSummaryFragmentArgs = args.orderSummaryFragmentArgs
        val dietConfigurationFragmentArgs = args.dietConfigurationFragmentArgs
        val menuPreviewFragmentArgs = args.menuPreviewFragmentArgs
        val chooseADeliveryAddressArgs = args.chooseADeliveryAddressArgs
        val chooseCaloricFragmentArgs = args.chooseCaloricArgs
        val dietDetailsFragmentArgs = args.dietDetailsArgs
        // Only the first non-null field takes effect. For example, if both
        // orderSummaryFragmentArgs and autoPayData are set, the order summary opens and the
        // AutoPay data is ignored. If every field is null, the inflated graph is dropped unused.
        when {
            orderSummaryFragmentArgs != null -> {
                setStartDestinationAsOrderSummaryFragment(newOrderGraph, orderSummaryFragmentArgs)
            }
            autoPayData != null -> {
                setStartDestinationAsAutoPayFragment(newOrderGraph, autoPayData)
            }
            dietConfigurationFragmentArgs != null -> {
                // Only the exact, case-sensitive id "ALA_CARTE" opens the à la carte selection.
                // Every other menu id opens diet configuration, and both paths store the args in
                // the same OrderStore slot.
                if (dietConfigurationFragmentArgs.menuId == "ALA_CARTE") {
                    setStartDestinationAsAlaCarteSelectionFragment(newOrderGraph, dietConfigurationFragmentArgs)
                } else {
                    setStartDestinationAsDietConfigurationFragment(newOrderGraph, dietConfigurationFragmentArgs)
                }
            }
            menuPreviewFragmentArgs != null -> {
                setStartDestinationAsMenuPreviewFragment(newOrderGraph, menuPreviewFragmentArgs)
            }
            chooseADeliveryAddressArgs != null -> {
                setStartDestinationAsChooseDeliveryMethodFragment(newOrderGraph, chooseADeliveryAddressArgs)
            }
            chooseCaloricFragmentArgs != null -> {
                setStartDestinationAsChooseCaloricFragment(newOrderGraph, chooseCaloricFragmentArgs)
            }
            dietDetailsFragmentArgs != null -> {
                setStartDestinationAsDietDetailsFragment(newOrderGraph, dietDetailsFragmentArgs)
            }
        }
    }

    private fun setStartDestinationAsDietConfigurationFragment(
        newOrderGraph: NavGraph,
        dietConfigurationFragmentArgs: DietConfigurationFragmentArgs
    ) {
        // The store is updated before setGraph, because setGraph creates the start destination
        // right away and the data must already be in place when it does.
        orderStore.updateDietConfigurationFragmentArgs(dietConfigurationFragmentArgs)
        newOrderGraph.setStartDestination(R.id.dietConfigurationFragment)
        // setGraph replaces the current graph and navigates to its start destination, so that
        // destination becomes the root of the back stack.
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsAlaCarteSelectionFragment(
        newOrderGraph: NavGraph,
        dietConfigurationFragmentArgs: DietConfigurationFragmentArgs
    ) {
        orderStore.updateDietConfigurationFragmentArgs(dietConfigurationFragmentArgs)
        newOrderGraph.setStartDestination(R.id.alaCarteSelectionFragment)
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsOrderSummaryFragment(
        newOrderGraph: NavGraph,
        orderSummaryFragmentArgs: OrderSummaryFragmentArgs
    ) {
        orderStore.updateOrderSummaryFragmentArgs(orderSummaryFragmentArgs)
        newOrderGraph.setStartDestination(R.id.orderSummaryFragment)
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsAutoPayFragment(
        newOrderGraph: NavGraph,
        autoPayData: AutoPayData,
    ) {
        newOrderGraph.setStartDestination(R.id.autoPayFragment)
        // A default argument on the graph reaches the start destination as part of its arguments.
        // The key must match the name the destination reads it under.
        newOrderGraph.addArgument("AutoPayData", buildArgument(autoPayData))
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsMenuPreviewFragment(
        newOrderGraph: NavGraph,
        args: MenuPreviewFragmentArgs
    ) {
        newOrderGraph.setStartDestination(R.id.menuPreviewFragment)
        // The key "MenuPreviewFragmentArgs" must match the argument name the menu preview
        // destination reads.
        newOrderGraph.addArgument("MenuPreviewFragmentArgs", buildArgument(args))
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsChooseDeliveryMethodFragment(
        newOrderGraph: NavGraph,
        args: ChooseADeliveryAddressArgs
    ) {
        orderStore.updateChooseADeliveryAddressArgs(args)
        newOrderGraph.setStartDestination(R.id.chooseADeliveryAddressFragment)
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsChooseCaloricFragment(
        newOrderGraph: NavGraph,
        chooseCaloricArgs: DietVariantNavigationDestination
    ) {
        newOrderGraph.setStartDestination(R.id.chooseCaloricFragment)
        // The key is used exactly as spelled. Renaming it means changing the reading destination
        // to match.
        newOrderGraph.addArgument("ChoooseCaloricFragmentArgs", buildArgument(chooseCaloricArgs))
        navController.setGraph(newOrderGraph)
    }

    private fun setStartDestinationAsDietDetailsFragment(
        newOrderGraph: NavGraph,
        dietDetailsArgs: UiChooseADiet
    ) {
        newOrderGraph.setStartDestination(R.id.chooseADietDetailsFragment)
        // The diet is delivered under the key "diet". The details destination must read the same
        // name.
        newOrderGraph.addArgument("diet", buildArgument(dietDetailsArgs))
        navController.setGraph(newOrderGraph)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.navHostFragment)
        val fragmentManager = navHostFragment?.childFragmentManager
        // The result goes only to the fragment at index 0 of the nav host's child fragment
        // manager. If the nav host is missing, the safe calls skip forwarding.
        fragmentManager?.fragments?.get(0)?.onActivityResult(requestCode, resultCode, data)
    }

    private fun disableAutoFill() {
        // importantForAutofill exists only from API 26 (Android O), so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NO_EXCLUDE_DESCENDANTS marks the decor view and every view under it as not important
            // for autofill.
            window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
    }

    /**
     * The overloads differ only in the class handed to ParcelableType. Because the value is set as
     * the default, the start destination receives it without a bundle being passed.
     */
    private fun buildArgument(arg: AutoPayData): NavArgument {
        return NavArgument.Builder()
            .setType(NavType.ParcelableType(AutoPayData::class.java))
            .setDefaultValue(arg)
            .build()
    }

    private fun buildArgument(arg: MenuPreviewFragmentArgs): NavArgument {
        return NavArgument.Builder()
            .setType(NavType.ParcelableType(MenuPreviewFragmentArgs::class.java))
            .setDefaultValue(arg)
            .build()
    }

    private fun buildArgument(arg: ChooseADeliveryAddressArgs): NavArgument {
        return NavArgument.Builder()
            .setType(NavType.ParcelableType(ChooseADeliveryAddressArgs::class.java))
            .setDefaultValue(arg)
            .build()
    }

    private fun buildArgument(arg: DietVariantNavigationDestination): NavArgument {
        return NavArgument.Builder()
            .setType(NavType.ParcelableType(DietVariantNavigationDestination::class.java))
            .setDefaultValue(arg)
            .build()
    }

    private fun buildArgument(arg: UiChooseADiet): NavArgument {
        return NavArgument.Builder()
            .setType(NavType.ParcelableType(UiChooseADiet::class.java))
            .setDefaultValue(arg)
            .build()
    }

    companion object {
        const val ORDER_ACTIVITY_REQUEST_CODE = 1111
        const val RESULT_OPEN_START_ACTIVITY = 6666
        const val RESULT_NAVIGATE_TO_ORDER_FRAGMENT = 2222
    }
}
