/*
 * Shows one ordered day's menu in a two-column grid driven by MenuPagerViewModel. The view model's
 * UI state feeds the adapter, and its one-off events become toasts or error handling. Three shared
 * stores deliver requests to rate a dish, pick a dish for a slot or show a dish's details, each
 * answered here with a dialog. Rating results go back through RateFoodStore and picks through
 * PickAMenuMealStore. The view model learns the page position and day on every resume and is told
 * on every pause.
 */
package pl.garrofen.feature.menu.ui.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.base.ui.dialog.AppDialog
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.databinding.FragmentMenuPagerBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy.ALLERGENS
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy.INGREDIENTS
import pl.garrofen.feature.common.IngredientsAllergensShowPolicy.INGREDIENTS_AND_ALLERGENS
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.menu.ui.adapter.MenuMealListAdapter
import pl.garrofen.feature.menu.ui.model.UiMealCategory
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiMenuPageDayData
import pl.garrofen.feature.ratefood.ui.RateFoodProvider
import pl.garrofen.feature.ratefood.ui.model.UiFoodRating
import pl.garrofen.feature.ratefood.ui.model.UiFoodRatingForm
import pl.garrofen.feature.selectdeliverymeals.ui.OpenMenuMealDetailsStore
import pl.garrofen.feature.selectdeliverymeals.ui.PickAMenuMealStore
import pl.garrofen.feature.selectdeliverymeals.ui.RateFoodStore
import pl.garrofen.utils.nullIfBlank

/**
 * The menu of one ordered day: its meals and dishes, choosing dishes, rating them and seeing their
 * details. Rating, picking a dish and the details open here as dialogs.
 */
@AndroidEntryPoint(Fragment::class)
class MenuPagerFragment : Hilt_MenuPagerFragment() {

    private val binding by viewBinding(FragmentMenuPagerBinding::bind)
    private val viewModel: MenuPagerViewModel by viewModels()

    @Inject lateinit var rateFoodStore: RateFoodStore
    @Inject lateinit var pickAMenuMealStore: PickAMenuMealStore
    @Inject lateinit var openMenuMealDetailsStore: OpenMenuMealDetailsStore
    @Inject lateinit var rateFoodProvider: RateFoodProvider
    @Inject lateinit var errorHandler: ErrorHandler
    @Inject lateinit var styleProvider: StyleProvider

    /**
     * Read from the arguments on each access. A fragment not made through newInstance has no day,
     * and the !! throws.
     */
    @Suppress("DEPRECATION")
    private val day: UiMenuPageDayData
        get() = requireArguments().getParcelable(ARG_DAY)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = MenuMealListAdapter(viewModel)
        binding.mealsRecycler.adapter = adapter
        // Two columns; each row's width comes from the adapter, so a grid dish takes one column
        // and most other rows take both.
        binding.mealsRecycler.layoutManager = GridLayoutManager(requireContext(), 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) = adapter.spanSize(position)
            }
        }
        styleProvider.styleProgressBar(binding.progressBar)
        // The five collectors run only while the view is at least STARTED. They are cancelled on
        // stop and launched again on the next start, and they are tied to the view's lifecycle,
        // not the fragment's.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { viewModel.uiState.collect { render(it, adapter) } }
                launch { viewModel.eventsFlow.collect(::onEvent) }
                launch { rateFoodStore.rateRequests.collect(::showRateDialog) }
                launch { pickAMenuMealStore.pickRequests.collect(::showPickDialog) }
                launch { openMenuMealDetailsStore.mealDetailsRequests.collect(::showMealDetails) }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Position and day are passed on every resume, not only the first, so returning to the
        // page always reaches the view model.
        viewModel.onResume(requireArguments().getInt(ARG_POSITION), day)
    }

    override fun onPause() {
        // The view model is told before the fragment finishes pausing.
        viewModel.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        // The rate provider is disposed with the fragment itself, not with its view.
        rateFoodProvider.dispose()
        super.onDestroy()
    }

    private fun render(state: MenuPagerViewModel.UiState, adapter: MenuMealListAdapter) {
        binding.progressBar.isVisible = state.isLoading
        binding.errorText.isVisible = state.error != null
        // An empty meal list gets its own message; every other error shows the generic cannot-load
        // text.
        state.error?.let {
            binding.errorText.setText(
                if (it == MenuPagerViewModel.ErrorType.MEALS_LIST_EMPTY) R.string.menuEmpty else R.string.menuCannotLoad
            )
        }
        // Every state resubmits the whole list, and the adapter's diff limits the redraw to rows
        // that changed.
        adapter.submitList(state.uiItems)
    }

    private fun onEvent(event: MenuPagerViewModel.Event) {
        when (event) {
            is MenuPagerViewModel.Event.ShowError -> errorHandler.makeError(event.throwable)
            is MenuPagerViewModel.Event.ShowErrorRString -> toast(event.errorText.get(requireContext()))
            is MenuPagerViewModel.Event.ShowMaxCountToast -> toast(getString(R.string.menuMaxCount, event.count))
            // Changing the address or the day, and WhatsApp, belong to screens outside this one.
            else -> Unit
        }
    }

    private fun showRateDialog(request: RateFoodStore.RateRequest) {
        val context = requireContext()
        // Five stars in steps of 1, so the rating sent is a whole number from 0 to 5.
        val ratingBar = RatingBar(context).apply { numStars = 5; stepSize = 1f }
        val comment = EditText(context).apply { setHint(R.string.rateFoodComment) }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(ratingBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(comment)
        }
        // The send button builds the form from the bar and the comment passed through nullIfBlank;
        // cancel just closes.
        AlertDialog.Builder(context)
            .setTitle(request.dish.dish.name)
            .setView(form)
            .setPositiveButton(R.string.rateFoodSend) { _, _ ->
                sendRating(request, UiFoodRatingForm(ratingBar.rating, comment.text.toString().nullIfBlank()))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
            .also(styleProvider::styleAlertDialog)
    }

    /** The provider's LiveData keeps its last state, so only a state this send produces counts. */
    private fun sendRating(request: RateFoodStore.RateRequest, form: UiFoodRatingForm) {
        val liveData = rateFoodProvider.sendFoodRating(RateFoodProvider.Query(request.dish, form))
        val earlier = liveData.value
        liveData.observe(viewLifecycleOwner, object : Observer<FetchState<UiFoodRating>> {
            override fun onChanged(value: FetchState<UiFoodRating>) {
                // Progress states are skipped, so the observer waits for the first Success or
                // Error that this send produces.
                if (value === earlier || value is FetchState.Progress) return
                // The observer is removed at the first final state, so a later change of the same
                // LiveData is not handled twice. Being bound to the view lifecycle, it is also
                // dropped if the view goes first.
                liveData.removeObserver(this)
                when (value) {
                    is FetchState.Success -> rateFoodStore.onMealRated(
                        RateFoodStore.RateMealResult(request.dietMenu, request.dish, value.result.comment, value.result.score)
                    )
                    is FetchState.Error -> errorHandler.makeError(value.cause)
                    else -> Unit
                }
            }
        })
    }

    /**
     * The selected dish is pre-checked. With none selected, indexOfFirst gives -1 and no item is
     * checked. A tap sends the slot id and the tapped dish's id to the store, then closes the
     * dialog.
     */
    private fun showPickDialog(category: UiMealCategory) {
        val dishes = category.dishes
        AlertDialog.Builder(requireContext())
            .setTitle(category.name)
            .setSingleChoiceItems(dishes.map { it.dish.name }.toTypedArray(), dishes.indexOfFirst { it.selected }) { dialog, which ->
                pickAMenuMealStore.onMealPicked(PickAMenuMealStore.UpdatedCategoryResult(category.orderDayMealId, dishes[which].id))
                dialog.dismiss()
            }
            .show()
            .also(styleProvider::styleAlertDialog)
    }

    private fun showMealDetails(dish: UiMealDish) {
        val policy = dish.ingredientsAllergensShowPolicy
        // Null parts are dropped, and the rest are joined with blank lines. For example, with
        // policy ALLERGENS, a description, ingredients and allergens, the text is the description
        // then the allergens line; the ingredients are left out because the policy does not allow
        // them.
        val details = listOfNotNull(
            dish.dish.description,
            dish.dish.ingredients?.takeIf { policy == INGREDIENTS || policy == INGREDIENTS_AND_ALLERGENS }
                ?.let { getString(R.string.menuIngredients, it) },
            dish.dish.allergens?.takeIf { policy == ALLERGENS || policy == INGREDIENTS_AND_ALLERGENS }
                ?.let { getString(R.string.menuAllergens, it) },
        ).joinToString("\n\n")
        // A popup with only a close action, tinted with the app's main colour.
        AppDialog.closeOnlyPopup(requireContext(), dish.dish.name, details, styleProvider.mainColor)
    }

    private fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()

    companion object {
        private const val ARG_DAY = "day"
        private const val ARG_POSITION = "position"

        // MenuActivity passes position 0; the position reaches the view model through onResume.
        fun newInstance(day: UiMenuPageDayData, position: Int) = MenuPagerFragment().apply {
            arguments = bundleOf(ARG_DAY to day, ARG_POSITION to position)
        }
    }
}
