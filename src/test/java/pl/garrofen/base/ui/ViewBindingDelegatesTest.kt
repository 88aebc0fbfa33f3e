package pl.garrofen.base.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import pl.garrofen.databinding.ViewCustomToolbarBinding
import pl.garrofen.databinding.ViewErrorBinding
import pl.garrofen.extensions.viewBinding

/** The three ways screens declare a binding give the binding of the view on screen. */
@RunWith(RobolectricTestRunner::class)
class ViewBindingDelegatesTest {

    class BindingActivity : AppCompatActivity() {
        val binding by viewBinding(ViewErrorBinding::inflate)

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(binding.root)
        }
    }

    abstract class BindingFragment : Fragment() {
        abstract val binding: ViewCustomToolbarBinding

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            binding.root
    }

    class InflateFragment : BindingFragment() {
        override val binding by viewBinding(ViewCustomToolbarBinding::inflate)
    }

    class BindFragment : BindingFragment() {
        override val binding by viewBinding(ViewCustomToolbarBinding::bind)
    }

    class LambdaFragment : BindingFragment() {
        override val binding by viewBinding { ViewCustomToolbarBinding.bind(it) }
    }

    @Test
    fun bindingsBelongToTheCurrentView() {
        val activity = Robolectric.buildActivity(BindingActivity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        assertSame(activity.binding.root, content.getChildAt(0))

        val fragments = activity.supportFragmentManager
        listOf(InflateFragment(), BindFragment(), LambdaFragment()).forEach { fragment ->
            fragments.beginTransaction().add(android.R.id.content, fragment).commitNow()
            val first = fragment.binding
            assertSame(first.root, fragment.requireView())
            assertSame(first.toolbarTitle, fragment.requireView().findViewById(pl.garrofen.R.id.toolbarTitle))

            // a fragment whose view is recreated gets the binding of its new view
            fragments.beginTransaction().detach(fragment).commitNow()
            fragments.beginTransaction().attach(fragment).commitNow()
            assertSame(fragment.binding.root, fragment.requireView())
            assertNotSame(first.root, fragment.requireView())
        }
    }
}
