package pl.garrofen.feature.common.userpanel

import android.content.Context

import androidx.core.content.ContextCompat

import pl.garrofen.R
import pl.garrofen.base.ui.data.CompanyStorage
import pl.garrofen.base.ui.data.UserPanelStorage
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.common.menu.RecyclerItemsViewMode
import pl.garrofen.feature.mydiet.ui.home.model.UiUserPanel
import pl.garrofen.feature.selectdeliverymeals.ui.SelectMealsStore
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.parseColorOrDefault
import pl.garrofen.utils.parseColorOrNull

object UserPanelUpdater {

    fun saveUserPanelData(
        userPanel: UiUserPanel,
        context: Context,
        appPreferences: AppPreferences,
        userPanelStorage: UserPanelStorage,
        styleProvider: StyleProvider,
        selectMealsStore: SelectMealsStore,
    ) {
        // A missing or unparseable background hex falls back to the app's main colour resource.
        styleProvider.mainColor = parseColorOrDefault(
            rawColorHex = userPanel.backgroundColor,
            defaultColor = ContextCompat.getColor(context, R.color.appMainColor),
        )
        // Assigned on every call, so any earlier override is replaced even when this one comes out
        // null.
        styleProvider.overrideForegroundColor = parseColorOrNull(userPanel.foregroundColor)

        userPanelStorage.dietVariants = userPanel.activeDiets
        userPanelStorage.userId = userPanel.userId
        userPanelStorage.login = userPanel.login
        userPanelStorage.firstName = userPanel.firstName
        userPanelStorage.lastName = userPanel.lastName
        userPanelStorage.logo = userPanel.logo
        userPanelStorage.code = userPanel.code
        // Runs after the field assignments above so the stored copy carries the new values.
        saveUserPanelToAppPreferences(
            appPreferences = appPreferences,
            userPanelStorage = userPanelStorage
        )

        saveCompaniesData(
            appPreferences = appPreferences,
            companyStorage = userPanel.company
        )

        saveMealsViewMode(
            selectMealStore = selectMealsStore,
            appPreferences = appPreferences,
            defaultMealsViewLayout = userPanel.company.defaultMealsViewLayout
        )
    }

    private fun saveMealsViewMode(
        selectMealStore: SelectMealsStore,
        appPreferences: AppPreferences,
        defaultMealsViewLayout: String?,
    ) {
        if (defaultMealsViewLayout == null) {
            return
        }
        // A layout the user already saved wins, so the company default applies only while none is
        // stored.
        if (appPreferences.mealsViewLayout != null) {
            return
        }
        // Matched by exact, case-sensitive enum name; an unknown layout string leaves the view
        // mode unchanged.
        val newDefaultViewMode =
            RecyclerItemsViewMode.entries.firstOrNull { it.name == defaultMealsViewLayout }
                ?: return
        selectMealStore.updateViewMode(newDefaultViewMode)
    }

    private fun saveUserPanelToAppPreferences(
        appPreferences: AppPreferences,
        userPanelStorage: UserPanelStorage
    ) {
        appPreferences.userPanelStorage = userPanelStorage
    }

    fun saveCompaniesData(
        appPreferences: AppPreferences,
        companyStorage: CompanyStorage
    ) {
        appPreferences.companyStorage = companyStorage
    }
}
