/*
 * Supplies a ViewModelProvider.Factory on demand. It prefers the default factory of the lazily
 * resolved store owner and falls back to the fragment's own default factory when that owner does
 * not implement HasDefaultViewModelProviderFactory.
 */
package pl.garrofen.feature.ordersummary.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class DefaultViewModelFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    /**
     * Reading ownerDelegate.value creates the lazy owner on the first invoke, and later calls
     * reuse that same owner.
     */
    override fun invoke(): ViewModelProvider.Factory =
        ownerDelegate.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelProviderFactory
            } else {
                fragment.defaultViewModelProviderFactory
            }
        }
}
