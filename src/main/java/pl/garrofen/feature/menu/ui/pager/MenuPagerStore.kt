package pl.garrofen.feature.menu.ui.pager

import javax.inject.Inject
import javax.inject.Singleton
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiMenuPageDayData

/** The menu pages loaded so far, by ordered day, kept while the user moves between day pages. */
@Singleton
class MenuPagerStore @Inject constructor() {

    data class MenuPageData(val mealCategoryList: DietMenuResult, val positionIndex: Int)

    private val pages = mutableMapOf<Long, MenuPageData>()

    /** The position of the day page the user is on. */
    var currentPosition: Int = -1
        private set

    fun updateCurrentPosition(position: Int) {
        currentPosition = position
    }

    fun getPage(menu: UiMenuPageDayData): MenuPageData? = pages[menu.orderDayId]

    fun addPageData(menu: UiMenuPageDayData, data: MenuPageData) {
        pages[menu.orderDayId] = data
    }

    /** No day yet (null) leaves the store unchanged. */
    fun updatePageData(menu: UiMenuPageDayData?, data: MenuPageData) {
        if (menu != null) pages[menu.orderDayId] = data
    }

    fun removePage(menu: UiMenuPageDayData?) {
        if (menu != null) pages.remove(menu.orderDayId)
    }
}
