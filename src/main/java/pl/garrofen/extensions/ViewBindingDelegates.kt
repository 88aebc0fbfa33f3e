package pl.garrofen.extensions

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Makes a view binding from a LayoutInflater, e.g. `XBinding::inflate`. (A fun interface rather
 * than a function type, so that `viewBinding { XBinding.bind(it) }` resolves to the View form.)
 */
fun interface BindingInflater<T> {
    fun inflate(inflater: LayoutInflater): T
}

/** An activity's binding, made on first use (in onCreate, before setContentView(binding.root)). */
fun <T> Activity.viewBinding(inflate: (LayoutInflater) -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { inflate(layoutInflater) }

/** A fragment's binding, inflated on first use (e.g. `binding.root` in onCreateView). */
fun <T : Any> Fragment.viewBinding(inflate: BindingInflater<T>): ReadOnlyProperty<Fragment, T> =
    FragmentViewBinding(this, inflate)

/**
 * A fragment's binding from a View binder, e.g. `XBinding::bind`. The fragment reads
 * `binding.root` in onCreateView, before it has a view, so the binding's layout (named after the
 * binding class, as view binding names them: XyzBinding -> xyz) is inflated and then bound.
 */
inline fun <reified T : Any> Fragment.viewBinding(noinline bind: (View) -> T): ReadOnlyProperty<Fragment, T> =
    viewBinding(BindingInflater { bind(it.inflate(bindingLayout(it.context, T::class.java), null, false)) })

/** The layout a binding class is generated from, e.g. FragmentNewsBinding -> R.layout.fragment_news. */
fun bindingLayout(context: Context, bindingClass: Class<*>): Int {
    val name = bindingClass.simpleName.removeSuffix("Binding")
        .replace(Regex("(?<=.)(?=[A-Z])"), "_").lowercase()
    return context.resources.getIdentifier(name, "layout", context.packageName)
}

/** Holds the binding of the fragment's current view; a new view gets a new binding. */
class FragmentViewBinding<T : Any>(fragment: Fragment, private val inflate: BindingInflater<T>) :
    ReadOnlyProperty<Fragment, T> {

    private var binding: T? = null

    init {
        // The view lifecycle owner turns null once the fragment's view is destroyed.
        fragment.viewLifecycleOwnerLiveData.observeForever { if (it == null) binding = null }
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T =
        binding ?: inflate.inflate(thisRef.layoutInflater).also { binding = it }
}
