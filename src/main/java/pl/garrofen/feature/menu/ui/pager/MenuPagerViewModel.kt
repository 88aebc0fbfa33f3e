/*
 * Keeps the state of one menu day page. It loads that day's meal categories through the provider,
 * caches them per day in MenuPagerStore, and turns them into a flat list of adapter rows for a
 * list or grid layout. HomeStore drives the loading flag, and SelectMealsStore drives the view
 * mode and expand-all setting. The pick-a-meal and rating stores push their results back into the
 * items. A single dish selection calls the provider at once, while multi-select counter changes
 * wait until save. Errors, toasts and navigation go out through a conflated event channel.
 * onResume must run first, because most actions return early while menuPageDayData is null.
 */
package pl.garrofen.feature.menu.ui.pager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import pl.garrofen.R
import pl.garrofen.base.ui.adapter.delegates.daypickuppoint.UiDayPickupPoint
import pl.garrofen.base.ui.string.RString
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode
import pl.garrofen.feature.menu.ui.adapter.MenuMealListItem
import pl.garrofen.feature.menu.ui.model.UiMealCategory
import pl.garrofen.feature.menu.ui.model.UiMealDish
import pl.garrofen.feature.menu.ui.model.UiMealSelectionType
import pl.garrofen.feature.mydiet.ui.home.HomeStore
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiMenuPageDayData
import pl.garrofen.feature.selectdeliverymeals.ui.OpenMenuMealDetailsStore
import pl.garrofen.feature.selectdeliverymeals.ui.PickAMenuMealStore
import pl.garrofen.feature.selectdeliverymeals.ui.RateFoodStore
import pl.garrofen.feature.selectdeliverymeals.ui.SelectMealsStore
import pl.garrofen.feature.selectdeliverymeals.ui.adapter.SelectMealControls
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.AppDateUtils
import pl.garrofen.utils.generator.RandomGenerator
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper
import pl.garrofen.utils.replace

/**
 * Hilt builds this through constructor injection. openMenuMealDetailsStore is internal rather than
 * private, so code in the same module can reach it.
 */
@HiltViewModel
class MenuPagerViewModel @Inject constructor(
    private val provider: MenuPagerProvider,
    private val menuPagerStore: MenuPagerStore,
    private val selectMealsStore: SelectMealsStore,
    internal val openMenuMealDetailsStore: OpenMenuMealDetailsStore,
    private val rateFoodStore: RateFoodStore,
    private val pickAMenuMealStore: PickAMenuMealStore,
    private val appPreferences: AppPreferences,
    private val homeStore: HomeStore,
    private val googleAnalyticsEventsHelper: GoogleAnalyticsEventsHelper,
) : ViewModel() {

    /**
     * MEALS_LIST_EMPTY is set when a loaded day has no categories and no additions.
     * CANNOT_LOAD_MEALS_LIST is set when the provider returns DietMenuResult.Error.
     */
    enum class ErrorType {
        MEALS_LIST_EMPTY,
        CANNOT_LOAD_MEALS_LIST,
    }

    /**
     * An immutable snapshot that only changes through _uiState.update with copy. positionIndex
     * stays -1 until onResume. isLoading starts true and then follows the HomeStore progress bar
     * flag.
     */
    data class UiState(
        val positionIndex: Int = -1,
        val items: List<UiMealCategory> = emptyList(),
        val isLoading: Boolean = true,
        val error: ErrorType? = null,
        val viewMode: RecyclerItemsViewMode = RecyclerItemsViewMode.LIST,
        val expandAll: Boolean = false,
        val pendingCounterChanges: List<PendingCounterChange> = emptyList(),
        val menuPageDayData: UiMenuPageDayData? = null,
        val deliveryDateChangeAvailable: Boolean = false,
        val deliveryAddressChangeAvailable: Boolean = false,
        val outOfViewport: Boolean = false,
    ) {

        /**
         * Has no backing field, so every read rebuilds the whole row list. Each read also calls
         * RandomGenerator again for Space and AdditionEntry ids.
         */
        val uiItems: List<MenuMealListItem> get() = buildUiList(this)

        /**
         * Stays true while any pending counter change remains. A step that cancels an earlier
         * opposite step removes the entry, so undoing every step hides the button again.
         */
        val saveButtonVisible get() = pendingCounterChanges.isNotEmpty()

        /**
         * Empty when menuPageDayData is null.
         */
        val additionsForDay: List<String>
            get() = menuPageDayData?.additions.orEmpty()
    }

    /**
     * The two delivery flags are copied from companyStorage once, at construction. Later
     * preference changes do not reach this state.
     */
    internal val _uiState: MutableStateFlow<UiState> = MutableStateFlow(
        UiState(
            deliveryDateChangeAvailable = appPreferences.companyStorage.customerAppMoveDeliveryDateAvailable,
            deliveryAddressChangeAvailable = appPreferences.companyStorage.customerAppChangeDeliveryAddressAvailable,
        )
    )
    /**
     * The last day passed to setMenu, used as the cache key when the selection and counter paths
     * write to or drop a page. It is null until the first setMenu.
     */
    private var menu: UiMenuPageDayData? = null
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    /**
     * CONFLATED keeps only the newest undelivered event, so send never suspends. If two events are
     * sent before the collector reads, only the second arrives.
     */
    private val eventChannel = Channel<Event>(Channel.CONFLATED)
    val eventsFlow: Flow<Event> = eventChannel.receiveAsFlow()

    /**
     * Every subscription below runs in viewModelScope, so it stops when the view model is cleared.
     */
    init {
        homeStore.myDietViewsState
            .onEach { state ->
                _uiState.update {
                    // setProgressBarVisibility writes to HomeStore, and the value comes back here.
                    // That makes isLoading reflect every progress bar change made by this class.
                    it.copy(isLoading = state.isProgressBarVisible)
                }
            }
            .launchIn(viewModelScope)


        selectMealsStore.uiState.onEach { state ->
            val currentState = _uiState.value
            _uiState.update {
                it.copy(viewMode = state.viewMode, expandAll = state.expandAll)
            }
            // Items are remapped only on a real change, so an emission that repeats the current
            // settings leaves the list alone.
            if (currentState.expandAll != state.expandAll) {
                expandOrCollapseAllItems(state.expandAll)
            }
            if (currentState.viewMode != state.viewMode) {
                changeViewMode(state.viewMode)
            }
        }.launchIn(viewModelScope)

        // Null results are ignored. A picked dish then goes through the same path as a tapped
        // dish.
        pickAMenuMealStore.selectedMealFlow.onEach { result ->
            if (result != null) {
                onMealPicked(result)
            }
        }.launchIn(viewModelScope)

        // Null rating results are ignored.
        rateFoodStore.ratedFlow.onEach { result ->
            if (result != null) {
                onMealReviewed(result)
            }
        }.launchIn(viewModelScope)
    }

    /**
     * The value comes back through myDietViewsState and sets isLoading.
     */
    fun setProgressBarVisibility(isVisible: Boolean) {
        homeStore.setProgressBarVisibility(isVisible)
    }

    /**
     * Records the position in the store, stores the day in the state, and lets setMenu load or
     * reuse the page. Bottom components are shown here only when a successful page is already
     * cached. For other pages setMenu shows them once loading succeeds.
     */
    fun onResume(positionIndex: Int, menuPageDayData: UiMenuPageDayData) {
        menuPagerStore.updateCurrentPosition(positionIndex)
        val page = menuPagerStore.getPage(menuPageDayData)
        // A cached Error page does not count, so setMenu fetches it again.
        if ((page?.mealCategoryList is DietMenuResult.Success)) {
            _uiState.update { it.copy(outOfViewport = false) }
            setMyDietBottomComponentsVisibility(true)
        }
        _uiState.update {
            it.copy(positionIndex = positionIndex, menuPageDayData = menuPageDayData, outOfViewport = false)
        }
        setMenu(menuPageDayData)
    }

    /**
     * Marking the page out of the viewport stops a load that finishes later from showing bottom
     * components, because the Success branch checks this flag.
     */
    fun onPause() {
        viewModelScope.launch {
            _uiState.update { it.copy(outOfViewport = true) }
            setMyDietBottomComponentsVisibility(false)
        }

    }

    /**
     * Reuses the cached page when it holds a Success, and otherwise fetches from the provider and
     * caches the result. With updateOnlyMacroDialog true, it only makes sure the cache is filled
     * and shows the bottom components. It leaves items untouched, because the caller has already
     * changed them locally. The work runs in its own coroutine, so the function returns at once.
     */
    private fun setMenu(menu: UiMenuPageDayData, updateOnlyMacroDialog: Boolean = false) {
        viewModelScope.launch {
            this@MenuPagerViewModel.menu = menu
            _uiState.update { it.copy(error = null) }
            val page = menuPagerStore.getPage(menu)
            // Only a cached Success counts as a hit. A cached Error triggers a new request.
            val mealCategoryList: DietMenuResult = if (page?.mealCategoryList is DietMenuResult.Success) {
                page.mealCategoryList
            } else {
                setProgressBarVisibility(true)
                val result = provider.getDietMenu(MenuPagerProvider.DietMenuQuery(menu.orderDietId, menu.orderDayId, menu.day))
                setProgressBarVisibility(false)
                // The result is cached whether it is a Success or an Error, together with the
                // current position index.
                menuPagerStore.addPageData(
                    menu,
                    MenuPagerStore.MenuPageData(
                        result,
                        uiState.value.positionIndex,
                    )
                )
                result
            }
            // Refresh-only path used after a selection or a save.
            if (updateOnlyMacroDialog) {
                setProgressBarVisibility(false)
                setMyDietBottomComponentsVisibility(true)
                return@launch
            }

            when (mealCategoryList) {
                is DietMenuResult.Error -> {
                    setProgressBarVisibility(false)
                    _uiState.update { it.copy(error = ErrorType.CANNOT_LOAD_MEALS_LIST) }
                    eventChannel.send(Event.ShowError(mealCategoryList.exception))
                }

                is DietMenuResult.Success -> {
                    // Bottom components stay hidden when the page was paused while loading.
                    if (!_uiState.value.outOfViewport) setMyDietBottomComponentsVisibility(true)
                    val defaultViewMode = _uiState.value.viewMode
                    val mealsMultipleChoiceView = appPreferences.companyStorage.mealsMultipleChoiceView
                    val mealSelectionType = appPreferences.companyStorage.mealSelectionView
                    // The branches are checked in order, so any reviewable category forces
                    // SINGLE_SELECT whatever the company settings. Example: with MULTIPLE_CHOICE
                    // set and one reviewable category, the result is still SINGLE_SELECT.
                    val uiSelectionType = when {
                        mealCategoryList.data.any { it.reviewable } -> UiMealSelectionType.SINGLE_SELECT
                        mealSelectionType == "SELECTED_MEAL_ONLY" -> UiMealSelectionType.PICK_A_DISH
                        mealsMultipleChoiceView == "MULTIPLE_CHOICE" -> UiMealSelectionType.MULTI_SELECT
                        else -> UiMealSelectionType.SINGLE_SELECT
                    }
                    // Categories with the same mealId form a group. Example: three categories with
                    // mealId 5 get mealIndex 0, 1 and 2, multipleCategories true and categoryCount 3.
                    // A lone category gets 0, false and 1.
                    val data: List<UiMealCategory> = mealCategoryList.data
                        .map { it.copy(viewMode = defaultViewMode, selectionType = uiSelectionType) }
                        .groupBy { it.mealId }
                        .values.flatMap { list ->
                            val isInGroup = list.size > 1
                            // groupBy keeps mealIds in order of first appearance, so categories of
                            // one meal become adjacent even if they were apart in the input.
                            list.mapIndexed { index, category ->
                                category.copy(
                                    mealIndex = index,
                                    multipleCategories = isInGroup,
                                    categoryCount = list.size
                                )
                            }
                        }

                    // A day with additions but no categories does not count as empty. It continues
                    // and still shows the additions and delivery rows.
                    if (data.isEmpty() && _uiState.value.additionsForDay.isEmpty()) {
                        _uiState.update { it.copy(items = data, error = ErrorType.MEALS_LIST_EMPTY) }
                        setProgressBarVisibility(false)
                        return@launch
                    }

                    val dataWithSelectionType = mutableListOf<UiMealCategory>()

                    when (uiSelectionType) {
                        // Each category stays separate, with at most one pick per dish.
                        // selectionCount is 1 or 0, taken from selected by the Boolean.count
                        // extension. In PICK_A_DISH mode only the selected dish stays visible.
                        UiMealSelectionType.SINGLE_SELECT, UiMealSelectionType.PICK_A_DISH -> {
                            data.forEach { mealCategory: UiMealCategory ->
                                dataWithSelectionType.add(
                                    mealCategory.copy(
                                        dishes = mealCategory.dishes.map { dish ->
                                            dish.copy(
                                                expanded = _uiState.value.expandAll,
                                                selectionType = uiSelectionType,
                                                selectionCount = dish.selected.count(),
                                                maxSelectCount = 1,
                                                hiddenFromUser = uiSelectionType == UiMealSelectionType.PICK_A_DISH && !dish.selected,
                                                singleDish = mealCategory.dishes.size <= 1
                                            )
                                        }
                                    )
                                )
                            }
                        }

                        // Categories sharing a mealId merge into one category with one entry per
                        // distinct dish id. Example: three categories of mealId 5 each offer
                        // dishes A and B, with A selected in two and B in one. A gets
                        // selectionCount 2 and B gets 1, and each starts with a max of 3. The sum
                        // is 3, so itemsToSelect is 0, and the maxima drop to 2 and 1, which
                        // blocks further increments.
                        UiMealSelectionType.MULTI_SELECT -> {
                            data.groupBy { it.mealId }.forEach { mealCategories ->
                                val dishes = mealCategories.value.flatMap { it.dishes }
                                val dishesMap = dishes.groupBy { it.id }
                                val uiDishes = mutableListOf<UiMealDish>()

                                dishesMap.forEach { dishesMapEntry ->
                                    val localSelectedDish = dishesMapEntry.value.firstOrNull()
                                    // Dishes already merged carry updatedByApp. Merged items are
                                    // written back into the page cache, so when such a cached page
                                    // is read again the stored counts are kept instead of being
                                    // recounted from selected.
                                    val isDishAlreadyUpdated = localSelectedDish?.updatedByApp == true //dish was modified by user
                                    val selectedCount = if (isDishAlreadyUpdated) localSelectedDish?.selectionCount ?: 0 else dishesMapEntry.value.count { it.selected }
                                    val selected = selectedCount > 0
                                    // On the first pass the max is the number of categories that
                                    // offer this dish.
                                    val maxCount = if (isDishAlreadyUpdated) localSelectedDish?.maxSelectCount ?: 0 else dishesMapEntry.value.size
                                    uiDishes.add(
                                        dishesMapEntry.value[0].copy(
                                            selected = selected,
                                            expanded = _uiState.value.expandAll,
                                            selectionType = uiSelectionType,
                                            selectionCount = selectedCount,
                                            maxSelectCount = maxCount,
                                            hiddenFromUser = false,
                                            singleDish = maxCount <= 1,
                                            updatedByApp = true
                                        )
                                    )
                                }

                                // Each dish's max becomes its own count plus the picks still left
                                // in the group.
                                val sumOfSelectedCount = uiDishes.sumOf { it.selectionCount }
                                val itemsToSelect = mealCategories.value.size - sumOfSelectedCount
                                val uiDishList = uiDishes.map { it.copy(maxSelectCount = it.selectionCount + itemsToSelect) }
                                // The merged category keeps the fields of the first category with
                                // this mealId.
                                val mealCategory = data.first { it.mealId == mealCategories.key }
                                // groupOrderDayMealIds lists the orderDayMealId of every category
                                // in the group. Save later sends one dish to each of these ids, in
                                // this order.
                                dataWithSelectionType.add(
                                    mealCategory.copy(
                                        dishes = uiDishList,
                                        groupOrderDayMealIds = if (mealCategory.updatedByApp) mealCategory.groupOrderDayMealIds else data.filter { it.mealId == mealCategories.key }
                                            .map { it.orderDayMealId },
                                        maxDishesCount = if (mealCategory.updatedByApp) mealCategory.maxDishesCount else mealCategories.value.size,
                                        updatedByApp = true
                                    )
                                )
                            }
                        }
                    }

                    // Items are cleared first, and the new list is then written from a separately
                    // launched coroutine, as two distinct state updates.
                    _uiState.update { it.copy(items = emptyList()) }

                    viewModelScope.launch {
                        _uiState.update { it.copy(items = dataWithSelectionType) }
                    }
                }
            }
        }
    }

    /**
     * Finds the category by orderDayMealId and the dish by id, and returns quietly if either is no
     * longer in items.
     */
    private suspend fun onMealPicked(result: PickAMenuMealStore.UpdatedCategoryResult) {
        val category = _uiState.value.items.firstOrNull { it.orderDayMealId == result.orderDayMealId } ?: return
        val selectedItem: UiMealDish = category.dishes.firstOrNull { it.id == result.selectedItemId } ?: return
        onDishSelected(selectedItem)
    }

    /**
     * Applies a rating only when it belongs to the day this page shows. It marks the dish as
     * reviewed with the score and comment, writes the items into the page cache, and then reports
     * the result as consumed.
     */
    private suspend fun onMealReviewed(rateResult: RateFoodStore.RateMealResult) {
        val selectedDay = uiState.value.menuPageDayData?.orderDayId ?: return
        val dayMenu = _uiState.value.menuPageDayData ?: return
        if (selectedDay != rateResult.dietMenu.orderDayId) return
        val reviewedMealDish = rateResult.dish
        var newItems = _uiState.value.items.map {
            val mealCategory = it
            // Matching on groupOrderDayMealIds finds a merged multi-select category through the id
            // of any of its members.
            if (it.groupOrderDayMealIds.contains(reviewedMealDish.orderDayMealId)) {
                val newMealDishes = mealCategory.dishes.map { mealDish ->
                    if (mealDish.id == reviewedMealDish.id) {
                        mealDish.copy(
                            comment = rateResult.comment,
                            rating = rateResult.score,
                            reviewed = true
                        )
                    } else {
                        mealDish
                    }
                }
                mealCategory.copy(dishes = newMealDishes)
            } else {
                mealCategory
            }
        }

        _uiState.update { it.copy(items = newItems) }

        // The cache is updated only when it holds a successful page for this day.
        val page = menuPagerStore.getPage(dayMenu) ?: return
        val mealCategoryList = page.mealCategoryList
        if (mealCategoryList !is DietMenuResult.Success) return
        val updatedPageData = page.copy(
            mealCategoryList = mealCategoryList.copy(data = newItems)
        )
        menuPagerStore.updatePageData(dayMenu, updatedPageData)
        // The result is reported as consumed only after the cache write and a 200 ms pause.
        delay(200)
        rateFoodStore.onRateResultConsumed()
    }

    /**
     * Sends the selection to the provider first. On Error it drops the cached page, so the next
     * setMenu fetches the day again, and it emits the error. On Success it updates the items
     * locally and mirrors them into the cache.
     */
    fun onDishSelected(item: UiMealDish) {
        viewModelScope.launch {
            // The day is captured before the request, so the final cache write targets the day
            // that was shown when the selection started.
            val dayMenu = _uiState.value.menuPageDayData ?: return@launch
            setProgressBarVisibility(true)
            val dishResult = provider.selectDish(item)
            when (dishResult) {
                is SelectDishResult.Error -> {
                    setProgressBarVisibility(false)
                    menuPagerStore.removePage(menu)
                    eventChannel.send(Event.ShowError(dishResult.exception))
                }

                is SelectDishResult.Success -> {
                    // The preference is read at selection time, so hiding follows the current
                    // setting.
                    val selectOneDishForOneMealFlag = appPreferences.companyStorage.mealSelectionView == "SELECTED_MEAL_ONLY"
                    var newItems = _uiState.value.items.map {
                        val mealCategory = it
                        // Both id and orderDayMealId must match, because the same dish id can
                        // appear in several categories. Inside the matched category exactly one
                        // dish ends up selected.
                        if (it.dishes.any { it.id == item.id && it.orderDayMealId == item.orderDayMealId }) {
                            it.copy(dishes = it.dishes.map { mealDish ->
                                mealDish.copy(selected = mealDish.id == item.id && mealDish.orderDayMealId == item.orderDayMealId)
                            })
                        } else {
                            mealCategory
                        }
                    }
                    // hiddenFromUser is recomputed for every category. Only unselected dishes become
                    // hidden, and only in SELECTED_MEAL_ONLY mode.
                    newItems = newItems.map { mealCategory ->
                        mealCategory.copy(dishes = mealCategory.dishes.map {
                            it.copy(hiddenFromUser = selectOneDishForOneMealFlag && !it.selected)
                        })
                    }
                    _uiState.update { it.copy(items = newItems, error = null) }
                    val menuPageDayData = this@MenuPagerViewModel.uiState.value.menuPageDayData ?: return@launch
                    // Passing true keeps setMenu from rebuilding items, so the local selection
                    // built above is not replaced.
                    setMenu(menuPageDayData, true)
                    setProgressBarVisibility(false)
                    // Writing the changed items into the cache lets a revisit show the new
                    // selection without a fetch.
                    val page = menuPagerStore.getPage(dayMenu) ?: return@launch
                    val mealCategoryList = page.mealCategoryList
                    if (mealCategoryList !is DietMenuResult.Success) return@launch
                    val updatedPageData = page.copy(
                        mealCategoryList = mealCategoryList.copy(data = newItems)
                    )
                    menuPagerStore.updatePageData(dayMenu, updatedPageData)
                }
            }


        }
    }

    /**
     * Checks that every category with pending changes is fully picked and reports the first one
     * that is not. It then expands the counts into one dish per group slot and sends one
     * selectDish request per slot. Pending changes are cleared only after every request succeeds.
     */
    fun onSaveButtonClicked() {
        viewModelScope.launch {
            val dayMenu: UiMenuPageDayData = _uiState.value.menuPageDayData ?: return@launch

            var currentState = _uiState.value

            val pendingCounterChangesMealIdList = currentState.pendingCounterChanges.map { it.mealId }
            val toSyncMealCategories = currentState.items.filter { pendingCounterChangesMealIdList.contains(it.mealId) }
            // A category fails when its counts sum below maxDishesCount. Example: a max of 3 with
            // counts 2 and 0 gives 2 < 3, so it fails.
            val dietMealsCountersErrors: List<UiMealCategory> = toSyncMealCategories.filter { category -> category.dishes.sumOf { it.selectionCount }.let { it < category.maxDishesCount } }

            if (dietMealsCountersErrors.isNotEmpty()) {
                val firstIncorrectCategory = dietMealsCountersErrors.first()
                eventChannel.send(
                    Event.ShowErrorRString(
                        RString.res(
                            R.string.menumenuSelectDishes,
                            firstIncorrectCategory.name,
                            firstIncorrectCategory.maxDishesCount
                        )
                    )
                )
                return@launch
            }

            val uiDishesToSave: List<List<UiMealDish>> = toSyncMealCategories.map { meal: UiMealCategory ->
                val filledDishes = meal.dishes
                    .filter { it.selectionCount > 0 }
                // Example: A with count 2 and B with count 1 become [A, A, B]. With group ids [11,
                // 12, 13], A goes to 11 and 12, and B goes to 13.
                val allDishesCountValues = filledDishes.flatMap { mealDish -> List(mealDish.selectionCount) { mealDish.id } }
                // When the expanded list and the slot list differ in length, the whole save
                // returns here before any request is sent.
                if (allDishesCountValues.size != meal.groupOrderDayMealIds.size) return@launch
                //map dish with order day meal id inside the same group
                meal.groupOrderDayMealIds.mapIndexed { index, orderDayMealId ->
                    val selectedDishRef = allDishesCountValues[index]
                    // Each copy carries its slot's orderDayMealId, so every request targets a
                    // different category of the group.
                    filledDishes.find { mealDish -> mealDish.id == selectedDishRef }?.copy(orderDayMealId = orderDayMealId)
                        ?: return@launch
                }
            }

            setProgressBarVisibility(true)

            // Requests go out one at a time in group order. On the first Error the loop stops,
            // earlier requests are not undone here, and pending changes stay, so the save button
            // remains.
            uiDishesToSave.flatten().forEach {
                val result = provider.selectDish(it)
                if (result is SelectDishResult.Error) {
                    menuPagerStore.removePage(menu)
                    setProgressBarVisibility(false)
                    eventChannel.send(Event.ShowError(result.exception))
                    return@launch
                }
            }

            // An empty list hides the save button.
            _uiState.update { it.copy(pendingCounterChanges = emptyList()) }

            val page = menuPagerStore.getPage(dayMenu) ?: return@launch
            val mealCategoryList = page.mealCategoryList
            if (mealCategoryList !is DietMenuResult.Success) return@launch
            val updatedPageData = page.copy(
                mealCategoryList = mealCategoryList.copy(data = _uiState.value.items)
            )
            // The cache gets the current items, so the saved counts survive leaving the page.
            menuPagerStore.updatePageData(dayMenu, updatedPageData)
            val menuPageDayData = this@MenuPagerViewModel.uiState.value.menuPageDayData ?: return@launch
            setMenu(menuPageDayData, true)
        }
    }

    /**
     * Looks up the current copy of the dish through the group ids and does nothing when it is
     * already reviewed. Otherwise it asks the rating store to rate the passed item for the shown
     * day.
     */
    fun onRateClicked(item: UiMealDish) {
        viewModelScope.launch {
            val dayMenu = _uiState.value.menuPageDayData ?: return@launch
            val mealDish = _uiState.value.items.filter { it.groupOrderDayMealIds.contains(item.orderDayMealId) }
                .flatMap { it.dishes }
                .firstOrNull { it.id == item.id }
                ?: return@launch

            if (mealDish.reviewed) {
                return@launch
            }
            rateFoodStore.requestRateMeal(dayMenu, item)
        }
    }

    /**
     * Only forwards the request to openMenuMealDetailsStore.
     */
    fun showMealDetails(uiMealDish: UiMealDish) {
        viewModelScope.launch {
            openMenuMealDetailsStore.requestOpenMealDetails(uiMealDish)
        }
    }

    /**
     * After 200 ms, sets expanded on the dish that matches both id and orderDayMealId. The update
     * lambda applies the change to whatever the state is at that moment.
     */
    fun onItemExpanded(item: UiMealDish, expanded: Boolean) {
        viewModelScope.launch {
            delay(200)
            _uiState.update { state ->
                state.copy(
                    items = state.items.map { category ->
                        category.copy(
                            dishes = category.dishes.map { dish ->
                                if (dish.id == item.id && dish.orderDayMealId == item.orderDayMealId) {
                                    dish.copy(expanded = expanded)
                                } else {
                                    dish
                                }
                            }
                        )
                    }
                )
            }
        }
    }

    /**
     * Nothing happens when list mode is already active. Otherwise the new mode comes back through
     * the selectMealsStore collector in init, which sets viewMode and remaps items.
     */
    fun onListViewClicked() {
        viewModelScope.launch {
            if (_uiState.value.viewMode == RecyclerItemsViewMode.LIST) return@launch
            selectMealsStore.updateViewMode(RecyclerItemsViewMode.LIST)
        }
    }

    /**
     * Same as onListViewClicked, but for grid mode.
     */
    fun onGridViewClicked() {
        viewModelScope.launch {
            if (_uiState.value.viewMode == RecyclerItemsViewMode.GRID) return@launch
            selectMealsStore.updateViewMode(RecyclerItemsViewMode.GRID)
        }
    }

    /**
     * Only flips the flag in the store. The init collector then expands or collapses every dish.
     */
    fun onExpandCollapseClicked() {
        viewModelScope.launch {
            val expandAll = _uiState.value.expandAll
            selectMealsStore.updateExpandAll(!expandAll)
        }
    }

    /**
     * Sets expanded on every dish of every category.
     */
    private fun expandOrCollapseAllItems(expandAll: Boolean) {
        viewModelScope.launch {
            var newMenuList = uiState.value.items.map { mealCategory: UiMealCategory ->
                mealCategory.copy(
                    dishes = mealCategory.dishes.map { meal: UiMealDish ->
                        meal.copy(expanded = expandAll)
                    }
                )
            }
            _uiState.update { it.copy(items = newMenuList) }
        }
    }

    fun onItemDecremented(item: UiMealDish) {
        viewModelScope.launch {
            updateItemSelectionCount(item.orderDayMealId, item.id, false)
        }
    }

    fun onItemIncremented(item: UiMealDish) {
        viewModelScope.launch {
            updateItemSelectionCount(item.orderDayMealId, item.id, true)
        }
    }

    /**
     * Changes one dish's count inside its group and enforces the group max, then records the step
     * as a pending change. Example: max 3 with A=2 and B=1. Incrementing A gives 3+1 > 3, so a
     * toast is sent and nothing changes. Decrementing A gives A=1 and a sum of 2, so 1 pick is
     * left, and A and B both get a max of 2. A decrement at 0 stays 0.
     */
    private suspend fun updateItemSelectionCount(orderDayMealId: Long, dishId: Long, isIncrement: Boolean) {
        //validate if Max has not been reached alredy
        val mealCategory = uiState.value.items.firstOrNull { it.groupOrderDayMealIds.contains(orderDayMealId) } ?: return
        val allowedMaxDishes: Int = mealCategory.maxDishesCount
        val currSelectedDishesCount = mealCategory.dishes.sumOf { it.selectionCount }
        val item = mealCategory.dishes.firstOrNull { it.id == dishId } ?: return

        // Dishes with canBeChanged false ignore both increments and decrements.
        if (!item.canBeChanged) return

        if (isIncrement && currSelectedDishesCount + 1 > allowedMaxDishes) {
            eventChannel.send(Event.ShowMaxCountToast(mealCategory.maxDishesCount))
            return
        }

        val newMealDishes = mealCategory.dishes.map { meal: UiMealDish ->
            val newCount: Int = if (meal.id == dishId) {
                if (isIncrement) meal.selectionCount + 1 else (meal.selectionCount - 1).coerceAtLeast(0)
            } else {
                meal.selectionCount
            }
            meal.copy(selected = newCount > 0, selectionCount = newCount)
        }
        val newSelectedDishesCount = newMealDishes.sumOf { it.selectionCount }
        // The same remaining-picks rule as in the multi-select branch of setMenu, here based on
        // maxDishesCount.
        val itemsToSelect = mealCategory.maxDishesCount - newSelectedDishesCount
        val finalDishList = newMealDishes.map { it.copy(maxSelectCount = it.selectionCount + itemsToSelect) }
        val newCategory = mealCategory.copy(dishes = finalDishList)
        val newMealsList = replace(uiState.value.items, mealCategory, newCategory)

        val currentCounterChanges = _uiState.value.pendingCounterChanges
        val currentCounterChange = currentCounterChanges.filter { it.mealId == mealCategory.mealId && it.dishId == dishId }
        val newCounterChange = PendingCounterChange(
            mealId = mealCategory.mealId,
            dishId = dishId,
            changeType = if (isIncrement) PendingCounterChangeType.INCREMENT else PendingCounterChangeType.DECREMENT
        )
        // A pending change in the opposite direction for the same dish cancels out instead of adding a new one
        val newCounterChanges = if (currentCounterChange.isEmpty()) {
            // Example: incrementing A twice stores two INCREMENT entries, because equal data class
            // entries may repeat. One decrement then removes a single INCREMENT, since list minus
            // removes only the first equal element.
            currentCounterChanges + newCounterChange
        } else {
            val oppositeChangeType = if (isIncrement) PendingCounterChangeType.DECREMENT else PendingCounterChangeType.INCREMENT
            val thisDishOppositeChanges = currentCounterChange.filter { it.changeType == oppositeChangeType }
            if (thisDishOppositeChanges.isEmpty()) {
                currentCounterChanges + newCounterChange
            } else {
                val change = thisDishOppositeChanges.first()
                currentCounterChanges - change
            }
        }
        _uiState.update { it.copy(items = newMealsList, pendingCounterChanges = newCounterChanges) }
        // Each step is written to the cache as a Success page, so counts not yet saved are kept
        // when the user leaves the page and comes back.
        menuPagerStore.updatePageData(
            menu,
            MenuPagerStore.MenuPageData(
                DietMenuResult.Success(uiState.value.items),
                uiState.value.positionIndex
            )
        )
    }

    /**
     * One entry per counter step not yet saved. Save reads only mealId, to pick which categories
     * to send.
     */
    data class PendingCounterChange(
        val mealId: Long,
        val dishId: Long,
        val changeType: PendingCounterChangeType,
    )

    enum class PendingCounterChangeType {
        INCREMENT,
        DECREMENT
    }

    /**
     * Opens the picker for the category with the dish's orderDayMealId. The choice comes back
     * through selectedMealFlow into onMealPicked.
     */
    fun onItemExchangeClicked(item: UiMealDish) {
        viewModelScope.launch {
            val mealCategory = _uiState.value.items.firstOrNull { it.orderDayMealId == item.orderDayMealId } ?: return@launch
            pickAMenuMealStore.requestOpenPickAMeal(mealCategory)
        }
    }

    /**
     * Copies the new mode into every category, leaving the dishes as they are.
     */
    private fun changeViewMode(viewMode: RecyclerItemsViewMode) {
        viewModelScope.launch {
            val items = uiState.value.items.map { item ->
                item.copy(viewMode = viewMode)
            }
            _uiState.update {
                it.copy(
                    items = items
                )
            }
        }
    }

    /**
     * Sends navigation with the ids of the day currently shown, and does nothing before onResume
     * has set the day.
     */
    fun onChangeDeliveryAddressClicked() {
        viewModelScope.launch {
            val dayMenu = _uiState.value.menuPageDayData ?: return@launch
            val orderDayId = dayMenu.orderDayId
            val orderId = dayMenu.orderId
            val orderDietId = dayMenu.orderDietId
            val dietOwnerName = dayMenu.dietOwnerName
            eventChannel.send(Event.OpenChangeDeliveryAddressScreen(orderId, dietOwnerName, orderDietId, orderDayId))
        }
    }

    /**
     * Same ids as the address change, but opens the delivery day screen.
     */
    fun onCancelDeliveryClicked() {
        viewModelScope.launch {
            val dayMenu = _uiState.value.menuPageDayData ?: return@launch
            val orderDayId = dayMenu.orderDayId
            val orderId = dayMenu.orderId
            val orderDietId = dayMenu.orderDietId
            val dietOwnerName = dayMenu.dietOwnerName
            eventChannel.send(Event.OpenChangeDeliveryDayScreen(orderId, dietOwnerName, orderDietId, orderDayId))
        }
    }

    /**
     * Delegates to HomeStore.
     */
    fun setMyDietBottomComponentsVisibility(visible: Boolean) {
        homeStore.setViewsUnderMenuVisibility(visible)
    }

    /**
     * Logs the same analytics event as onWhatsAppClicked before sending its own event.
     */
    fun onPauseMealPlanClicked() {
        viewModelScope.launch {
            googleAnalyticsEventsHelper.logWhatsappEvent()
            eventChannel.send(Event.PauseMealPlanViaWhatsApp)
        }
    }

    fun onWhatsAppClicked() {
        viewModelScope.launch {
            googleAnalyticsEventsHelper.logWhatsappEvent()
            eventChannel.send(Event.OpenWhatsApp)
        }
    }

    /**
     * One-off effects for the screen, delivered through the conflated channel.
     */
    sealed class Event {
        data class ShowError(val throwable: Throwable) : Event()
        data class ShowErrorRString(val errorText: RString) : Event()
        data class ShowMaxCountToast(val count: Int) : Event()
        data class OpenChangeDeliveryAddressScreen(val orderId: Long, val dietOwnerName: String, val selectedOrderDietId: Long, val selectedOrderDayId: Long) : Event()
        data class OpenChangeDeliveryDayScreen(val orderId: Long, val dietOwnerName: String, val selectedOrderDietId: Long, val selectedOrderDayId: Long) : Event()
        data object PauseMealPlanViaWhatsApp : Event()
        data object OpenWhatsApp : Event()
    }

    companion object {
        /**
         * Grid column count. Space rows pad incomplete rows up to this width.
         */
        private const val NUM_OF_COLUMNS = 2

        /**
         * Rows come out in a fixed order: controls when there are categories, then category rows,
         * then the save button, then additions, then the delivery section.
         */
        private fun buildUiList(
            state: UiState
        ): List<MenuMealListItem> {

            val items = mutableListOf<MenuMealListItem>()

            if (state.items.isNotEmpty()) {
                items += MenuMealListItem.Controls(
                    SelectMealControls(
                        viewMode = state.viewMode,
                        expandAll = false
                    )
                )
            }

            // List mode gives each category a full-width header followed by its dishes that are
            // not hidden.
            when (state.viewMode) {
                RecyclerItemsViewMode.LIST -> {
                    for (mealCategory in state.items) {
                        items += MenuMealListItem.Header(
                            mealCategory = mealCategory,
                            fullWidth = true
                        )

                        for (dish in mealCategory.dishes) {
                            if (!dish.hiddenFromUser) {
                                items += MenuMealListItem.Dish(
                                    dish = dish,
                                    viewMode = state.viewMode
                                )
                            }
                        }
                    }
                }

                // A category with several visible dishes gets a full-width header and its dishes,
                // padded to full rows. Runs of single-dish categories are paired side by side.
                // Example: X with 1 dish, Y with 1 and Z with 3 give the X and Y half-width
                // headers, the X and Y dishes, then Z's full-width header, its 3 dishes and one
                // Space.
                RecyclerItemsViewMode.GRID -> {
                    var index = 0

                    while (index < state.items.size) {
                        val mealCategory = state.items[index]

                        val visibleSelectedDishes = mealCategory.dishes.filter { !it.hiddenFromUser }

                        // A category whose dishes are all hidden shows only its header.
                        if (visibleSelectedDishes.isEmpty()) {
                            items += MenuMealListItem.Header(
                                mealCategory = mealCategory,
                                fullWidth = true
                            )
                            index += 1
                            continue
                        }

                        val hasSingleSelectedDish = visibleSelectedDishes.size == 1

                        if (!hasSingleSelectedDish) {
                            items += MenuMealListItem.Header(
                                mealCategory = mealCategory,
                                fullWidth = true
                            )

                            for (dish in visibleSelectedDishes) {
                                items += MenuMealListItem.Dish(
                                    dish = dish,
                                    viewMode = state.viewMode
                                )
                            }

                            // Example: 3 dishes with 2 columns leave a remainder of 1, so one
                            // Space fills the row.
                            val remainder = visibleSelectedDishes.size % NUM_OF_COLUMNS

                            if (remainder != 0) {
                                repeat(NUM_OF_COLUMNS - remainder) {
                                    items += MenuMealListItem.Space(RandomGenerator.generateRandomLong(10))
                                }
                            }

                            index += 1
                            continue
                        }

                        val consecutiveCategories = mutableListOf<UiMealCategory>()
                        consecutiveCategories += mealCategory

                        index += 1

                        // Collects following single-dish categories until the group reaches
                        // NUM_OF_COLUMNS or a category with a different visible count appears.
                        while (index < state.items.size) {
                            val nextMealCategory = state.items[index]
                            val nextVisibleSelectedDishes = nextMealCategory.dishes.filter { !it.hiddenFromUser }

                            val hasSingleSelectedDish = nextVisibleSelectedDishes.size == 1

                            if (hasSingleSelectedDish && consecutiveCategories.size < NUM_OF_COLUMNS) {
                                consecutiveCategories += nextMealCategory
                                index += 1
                            } else {
                                break
                            }
                        }

                        // A single-dish category with no partner gets a full-width header, its
                        // dish and one Space. index has already moved past it, so continue does
                        // not repeat it.
                        if (consecutiveCategories.size <= 1) {
                            items += MenuMealListItem.Header(
                                mealCategory = mealCategory,
                                fullWidth = true
                            )

                            val singleDish = visibleSelectedDishes.first()

                            items += MenuMealListItem.Dish(
                                dish = singleDish,
                                viewMode = state.viewMode
                            )

                            items += MenuMealListItem.Space(RandomGenerator.generateRandomLong(10))
                            continue
                        }

                        // Headers form one row and the matching dishes form the next row in the
                        // same order, so each dish sits under its own header.
                        for (consecutiveCategory in consecutiveCategories) {
                            items += MenuMealListItem.Header(
                                mealCategory = consecutiveCategory,
                                fullWidth = false
                            )
                        }

                        if (consecutiveCategories.size < NUM_OF_COLUMNS) {
                            repeat(NUM_OF_COLUMNS - consecutiveCategories.size) {
                                items += MenuMealListItem.Space(RandomGenerator.generateRandomLong(10))
                            }
                        }

                        for (consecutiveCategory in consecutiveCategories) {
                            // Every grouped category has exactly one visible dish, so first always
                            // finds it.
                            val dishToShow = consecutiveCategory.dishes.first { !it.hiddenFromUser }

                            items += MenuMealListItem.Dish(
                                dish = dishToShow,
                                viewMode = state.viewMode
                            )
                        }

                        if (consecutiveCategories.size < NUM_OF_COLUMNS) {
                            repeat(NUM_OF_COLUMNS - consecutiveCategories.size) {
                                items += MenuMealListItem.Space(RandomGenerator.generateRandomLong(10))
                            }
                        }
                    }
                }
            }

            if (state.saveButtonVisible) {
                items += MenuMealListItem.SaveButton
            }

            // Each addition becomes an entry row under one shared header.
            if (state.additionsForDay.isNotEmpty()) {
                items += MenuMealListItem.AdditionsHeader

                state.additionsForDay.forEach { extra ->
                    items += MenuMealListItem.AdditionEntry(
                        id = RandomGenerator.generateRandomLong(10),
                        text = extra
                    )
                }
            }

            // The delivery section appears whenever there are categories or additions. Its options
            // row also needs day data.
            if (state.items.isNotEmpty() || state.additionsForDay.isNotEmpty()) {
                items += MenuMealListItem.DeliveryHeader

                state.menuPageDayData?.let { dayData ->
                    val orderDayDate = AppDateUtils.parseLocalDateFromString(dayData.day)
                    val addressFirstAllowedDate = AppDateUtils.parseLocalDateFromString(dayData.firstAvailableDateForAddressChange)
                    val cancelFirstAllowedDate = AppDateUtils.parseLocalDateFromString(dayData.firstAvailableDateForDeliveryCancel)

                    // Address change is allowed when the order day is on or after the first
                    // allowed date. Example: a day equal to that date is allowed.
                    val canChangeAddress = orderDayDate >= addressFirstAllowedDate
                    val canCancel = orderDayDate >= cancelFirstAllowedDate

                    // Delivery days show the stored address, and pickup days show the pickup point
                    // text.
                    val formattedAddress = when (dayData.deliveryMethod) {
                        DeliveryMethod.DELIVERY -> dayData.address.formattedAddress
                        DeliveryMethod.PICKUP -> getFormattedPickupPointAddress(dayData.pickupPoint)
                    }

                    // Cancel stays active on every day. Changing the day needs the company flag, a
                    // menu type other than ALA_CARTE and a day that is not a subscription.
                    items += MenuMealListItem.DeliveryOptions(
                        deliveryAddress = formattedAddress,
                        deliveryMethod = dayData.deliveryMethod,
                        buttonCancelActive = true,
                        buttonChangeAddressActive = (state.deliveryAddressChangeAvailable),
                        changeAddressButtonDisabled = !canChangeAddress,
                        showChangeDeliveryDay = state.deliveryDateChangeAvailable && dayData.menuType != "ALA_CARTE" && !dayData.isSubscription,
                        showCancelDeliveryDay = canCancel,
                    )
                }
            }

            return items
        }

        /**
         * Joins the point name and a city and address part with a newline. trim removes the
         * newline when one side is empty. Example: an empty name with city C and address S gives
         * "C, S". Name N with only city C gives "N\nC". A null point gives "".
         */
        private fun getFormattedPickupPointAddress(pickupPoint: UiDayPickupPoint?): String {
            val name = pickupPoint?.name.orEmpty()
            val addressPart = when {
                pickupPoint == null -> ""
                pickupPoint.city.isNotBlank() && pickupPoint.address.isNotBlank() -> {
                    "${pickupPoint.city}, ${pickupPoint.address}"
                }

                pickupPoint.city.isNotBlank() -> {
                    pickupPoint.city
                }

                pickupPoint.address.isNotBlank() -> {
                    pickupPoint.address
                }

                else -> ""
            }

            return "$name\n$addressPart".trim()
        }

    }

}

/**
 * Turns selected into a count of 1 or 0 for single-select and pick-a-dish dishes.
 */
private fun Boolean.count(): Int {
    return if (this) 1 else 0
}
