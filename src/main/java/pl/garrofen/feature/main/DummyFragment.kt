package pl.garrofen.feature.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Stands for a home tab's screen that is not in the app yet (my diet, more, orders): it shows the
 * arguments it was handed, one "name: value" per line.
 */
class DummyFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            id = android.R.id.text1
            val args = arguments ?: Bundle()
            // Navigation's own entries (e.g. the deep-link intent) are not arguments of the screen.
            text = args.keySet().filterNot { it.startsWith("android-support-nav:") }.sorted()
                .joinToString("\n") { "$it: ${args.get(it)}" }
        }
}
