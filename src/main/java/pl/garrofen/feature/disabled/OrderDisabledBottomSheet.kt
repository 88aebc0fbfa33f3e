/*
 * Shows a bottom sheet dialog whose body comes from the view model's content and whose toolbar's
 * right action closes it. Hilt injects the style provider before the view is built. onViewCreated
 * then wires the toolbar click, styles the toolbar and hands the content to the web view.
 */
package pl.garrofen.feature.disabled

import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.FragmentOrderDisabledBinding
import pl.garrofen.extensions.viewBinding

@AndroidEntryPoint(BottomSheetDialogFragment::class)
class OrderDisabledBottomSheet : Hilt_OrderDisabledBottomSheet() {

    companion object {
        private const val TAG = "OrderDisabledBottomSheet_TAG"

        fun newInstance(): OrderDisabledBottomSheet = OrderDisabledBottomSheet()

        /**
         * Each call creates and shows a new instance under the fixed TAG, which the fragment
         * manager can use to identify it.
         */
        fun showNewInstance(fragmentManager: FragmentManager) {
            newInstance().show(fragmentManager, TAG)
        }
    }

    @Inject
    lateinit var styleProvider: StyleProvider

    private val binding: FragmentOrderDisabledBinding by viewBinding(FragmentOrderDisabledBinding::inflate)

    private val viewModel: OrderDisabledViewModel by viewModels()

    /**
     * Returns the binding's root; the inflater and container passed in are not used.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupToolbar()
        styleViews()

        binding.webView.setContent(viewModel.content)
    }

    private fun styleViews() {
        styleProvider.styleToolbar(binding.toolbar)
    }

    private fun setupToolbar() {
        // The right action only dismisses the sheet and passes no result back.
        binding.toolbar.setOnRightActionClick {
            dismiss()
        }
    }
}
