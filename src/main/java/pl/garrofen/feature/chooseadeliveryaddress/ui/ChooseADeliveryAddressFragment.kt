/*
 * Sets up the delivery-method tabs once from the view model's current state, then renders every
 * later state while the view is started: the root, tab and info visibility, the info text, and
 * which tab is selected. Tab clicks go back to the view model as ordinals, and render selects the
 * tab whose ordinal equals currentPage, so DeliveryMethod's entry order defines the page numbers.
 */
package pl.garrofen.feature.chooseadeliveryaddress.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.databinding.FragmentChooseADeliveryAddressBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod

/**
 * Delivery or pickup: one tab per DeliveryMethod where the company has both on, otherwise the
 * page the view model picks alone; opened on that page.
 */
@AndroidEntryPoint(Fragment::class)
class ChooseADeliveryAddressFragment : Hilt_ChooseADeliveryAddressFragment() {

    /**
     * Inflated on first read in onCreateView; the delegate drops it once the view is destroyed, so
     * a recreated view gets a fresh binding.
     */
    private val binding by viewBinding(FragmentChooseADeliveryAddressBinding::inflate)

    private val viewModel: ChooseADeliveryAddressViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Read once: the tab set is built from this snapshot and is not rebuilt when enabled
        // methods change later.
        val state = viewModel.uiState.value
        val bothOffered = state.deliveryEnabled && state.pickupInPersonEnabled
        // With both methods on, every entry gets a tab; with only one, the sole tab is the entry
        // whose ordinal equals currentPage, so a currentPage matching no entry leaves the layout
        // with no tabs.
        DeliveryMethod.entries.filter { bothOffered || it.ordinal == state.currentPage }.forEach {
            val title = if (it == DeliveryMethod.DELIVERY) R.string.orderdeliveryMethodDelivery else R.string.orderdeliveryMethodPickup
            // false keeps this from selecting the tab; the tag holds the DeliveryMethod, which the
            // listener and render map back to a page.
            binding.tabLayout.addTab(binding.tabLayout.newTab().setText(title).setTag(it), false)
        }
        // Registered after the tabs are added, so building them sends no page changes.
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = viewModel.onPageChanged((tab.tag as DeliveryMethod).ordinal)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // Both events fire on every onViewCreated, including when the view is recreated.
        viewModel.sendPageViewOrderAddressEvent()
        viewModel.logOrderAddressEvents()
        // repeatOnLifecycle collects only between start and stop and restarts on each start, so
        // the current state is rendered again on return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { viewModel.uiState.collect(::render) }
        }
    }

    private fun render(state: ChooseADeliveryAddressViewModel.UiState) {
        binding.root.isVisible = state.isRootLayoutVisible
        binding.tabLayout.isVisible = state.isTabLayoutVisible
        binding.infoDeliveryAddress.isVisible = state.infoDeliveryAddress != null
        binding.infoDeliveryAddress.text = state.infoDeliveryAddress
        // Finds the tab for currentPage by its tag; if none matches, nothing is selected.
        val tab = (0 until binding.tabLayout.tabCount).mapNotNull(binding.tabLayout::getTabAt)
            .firstOrNull { (it.tag as DeliveryMethod).ordinal == state.currentPage }
        // Selecting fires onTabSelected, which reports the same page back; skipping an
        // already-selected tab keeps each state from echoing into the view model.
        if (tab?.isSelected == false) tab.select()
    }
}
