package pl.garrofen.feature.order.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

/**
 * Stands in for the new_order destinations whose screens are not in the app yet: shows which
 * destination it was opened as and the arguments it was handed.
 */
class OrderFlowPlaceholderFragment : Fragment() {

    @Suppress("DEPRECATION")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            val args = arguments ?: Bundle.EMPTY
            text = (listOf("${findNavController().currentDestination?.label}") +
                args.keySet().sorted().map { "$it: ${args.get(it)}" }).joinToString("\n")
        }
}
