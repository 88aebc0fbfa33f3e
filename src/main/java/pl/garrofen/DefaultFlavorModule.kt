/*
 * Registers, for each of 29 feature interfaces, its Default implementation under the string key
 * "default" in that interface's own Dagger map multibinding. Each @Binds method adds exactly one
 * entry. Dagger assembles the maps when the app is built, so no call order applies at run time.
 * Because the module is installed in SingletonComponent, the maps can be injected from the
 * singleton graph and the components below it.
 */
package pl.garrofen

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey
import pl.garrofen.base.ui.view.CustomToolbarFeature
import pl.garrofen.base.ui.view.DefaultCustomToolbarFeature
import pl.garrofen.feature.addtocartconfirmation.AddToCartConfirmationFeature
import pl.garrofen.feature.addtocartconfirmation.DefaultAddToCartConfirmationFeature
import pl.garrofen.feature.alacarte.selection.AlaCarteSelectionFeature
import pl.garrofen.feature.alacarte.selection.DefaultAlaCarteSelectionFeature
import pl.garrofen.feature.chooseadditions.ChooseAdditionsFeature
import pl.garrofen.feature.chooseadditions.DefaultChooseAdditionsFeature
import pl.garrofen.feature.chooseadiet.ChooseADietFeature
import pl.garrofen.feature.chooseadiet.DefaultChooseADietFeature
import pl.garrofen.feature.common.deliveryaddress.DeliveryTypeFeature
import pl.garrofen.feature.common.deliveryaddress.DefaultDeliveryTypeFeature
import pl.garrofen.feature.deliveryaddress.feature.DeliveryAddressFeature
import pl.garrofen.feature.deliveryaddress.feature.DefaultDeliveryAddressFeature
import pl.garrofen.feature.dietconfiguration.DietConfigurationFeature
import pl.garrofen.feature.dietconfiguration.DefaultDietConfigurationFeature
import pl.garrofen.feature.exclusions.ui.EditExclusionsFeature
import pl.garrofen.feature.exclusions.ui.DefaultEditExclusionsFeature
import pl.garrofen.feature.login.LoginFeature
import pl.garrofen.feature.login.DefaultLoginFeature
import pl.garrofen.feature.main.HomeFeature
import pl.garrofen.feature.main.DefaultHomeFeature
import pl.garrofen.feature.menu.MealsFeature
import pl.garrofen.feature.menu.DefaultMealsFeature
import pl.garrofen.feature.menu.MenuFeature
import pl.garrofen.feature.menu.DefaultMenuFeature
import pl.garrofen.feature.menu.MenuMealFeature
import pl.garrofen.feature.menu.DefaultMenuMealFeature
import pl.garrofen.feature.menupreview.MenuPreviewMealFeature
import pl.garrofen.feature.menupreview.DefaultMenuPreviewMealFeature
import pl.garrofen.feature.more.ui.MoreFeature
import pl.garrofen.feature.more.ui.DefaultMoreFeature
import pl.garrofen.feature.mydiet.MyDietFeature
import pl.garrofen.feature.mydiet.DefaultMyDietFeature
import pl.garrofen.feature.order.OrderFeature
import pl.garrofen.feature.order.DefaultOrderFeature
import pl.garrofen.feature.orderdetails.ui.dietdetails.DietDetailsFeature
import pl.garrofen.feature.orderdetails.ui.dietdetails.DefaultDietDetailsFeature
import pl.garrofen.feature.orderdetails.ui.orderdetails.OrderDetailsFeature
import pl.garrofen.feature.orderdetails.ui.orderdetails.DefaultOrderDetailsFeature
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ordersummary.DefaultOrderSummaryFeature
import pl.garrofen.feature.ratefood.RateFoodFeature
import pl.garrofen.feature.ratefood.DefaultRateFoodFeature
import pl.garrofen.feature.selectdeliverymeals.SelectDeliveryMealsFeature
import pl.garrofen.feature.selectdeliverymeals.DefaultSelectDeliveryMealsFeature
import pl.garrofen.feature.sharedpreferences.AppPreferencesFeature
import pl.garrofen.feature.sharedpreferences.DefaultAppPreferencesFeature
import pl.garrofen.feature.userdata.ui.UserDataFeature
import pl.garrofen.feature.userdata.ui.DefaultUserDataFeature
import pl.garrofen.utils.DietInfoHelperFeature
import pl.garrofen.utils.DefaultDietInfoHelperFeature
import pl.garrofen.utils.SpinnerHelperFeature
import pl.garrofen.utils.DefaultSpinnerHelperFeature
import pl.garrofen.utils.TabLayoutHelperFeature
import pl.garrofen.utils.DefaultTabLayoutHelperFeature
import pl.garrofen.utils.WebViewHelperFeature
import pl.garrofen.utils.DefaultWebViewHelperFeature

/** Puts the "default" flavour of every feature into the maps FlavorModule picks from. */
@Module
@InstallIn(SingletonComponent::class)
interface DefaultFlavorModule {
    /**
     * Dagger also offers these entries as Map<String, Provider<CustomToolbarFeature>>, where a
     * value is built only when its Provider is called; with the plain Map every entry is created
     * at injection.
     */
    @Binds @IntoMap @StringKey("default")
    fun bindCustomToolbarFeature(feature: DefaultCustomToolbarFeature): CustomToolbarFeature

    @Binds @IntoMap @StringKey("default")
    fun bindAddToCartConfirmationFeature(feature: DefaultAddToCartConfirmationFeature): AddToCartConfirmationFeature

    @Binds @IntoMap @StringKey("default")
    fun bindAlaCarteSelectionFeature(feature: DefaultAlaCarteSelectionFeature): AlaCarteSelectionFeature

    @Binds @IntoMap @StringKey("default")
    fun bindChooseAdditionsFeature(feature: DefaultChooseAdditionsFeature): ChooseAdditionsFeature

    @Binds @IntoMap @StringKey("default")
    fun bindChooseADietFeature(feature: DefaultChooseADietFeature): ChooseADietFeature

    /**
     * DeliveryTypeFeature and DeliveryAddressFeature are different map types, so both can use the
     * key "default" without clashing.
     */
    @Binds @IntoMap @StringKey("default")
    fun bindDeliveryTypeFeature(feature: DefaultDeliveryTypeFeature): DeliveryTypeFeature

    @Binds @IntoMap @StringKey("default")
    fun bindDeliveryAddressFeature(feature: DefaultDeliveryAddressFeature): DeliveryAddressFeature

    @Binds @IntoMap @StringKey("default")
    fun bindDietConfigurationFeature(feature: DefaultDietConfigurationFeature): DietConfigurationFeature

    @Binds @IntoMap @StringKey("default")
    fun bindEditExclusionsFeature(feature: DefaultEditExclusionsFeature): EditExclusionsFeature

    @Binds @IntoMap @StringKey("default")
    fun bindLoginFeature(feature: DefaultLoginFeature): LoginFeature

    @Binds @IntoMap @StringKey("default")
    fun bindHomeFeature(feature: DefaultHomeFeature): HomeFeature

    /**
     * MealsFeature, MenuFeature and MenuMealFeature share a package but are three separate
     * interfaces, each with its own map and its own "default" entry.
     */
    @Binds @IntoMap @StringKey("default")
    fun bindMealsFeature(feature: DefaultMealsFeature): MealsFeature

    @Binds @IntoMap @StringKey("default")
    fun bindMenuFeature(feature: DefaultMenuFeature): MenuFeature

    @Binds @IntoMap @StringKey("default")
    fun bindMenuMealFeature(feature: DefaultMenuMealFeature): MenuMealFeature

    @Binds @IntoMap @StringKey("default")
    fun bindMenuPreviewMealFeature(feature: DefaultMenuPreviewMealFeature): MenuPreviewMealFeature

    @Binds @IntoMap @StringKey("default")
    fun bindMoreFeature(feature: DefaultMoreFeature): MoreFeature

    @Binds @IntoMap @StringKey("default")
    fun bindMyDietFeature(feature: DefaultMyDietFeature): MyDietFeature

    @Binds @IntoMap @StringKey("default")
    fun bindOrderFeature(feature: DefaultOrderFeature): OrderFeature

    @Binds @IntoMap @StringKey("default")
    fun bindDietDetailsFeature(feature: DefaultDietDetailsFeature): DietDetailsFeature

    @Binds @IntoMap @StringKey("default")
    fun bindOrderDetailsFeature(feature: DefaultOrderDetailsFeature): OrderDetailsFeature

    @Binds @IntoMap @StringKey("default")
    fun bindOrderSummaryFeature(feature: DefaultOrderSummaryFeature): OrderSummaryFeature

    @Binds @IntoMap @StringKey("default")
    fun bindRateFoodFeature(feature: DefaultRateFoodFeature): RateFoodFeature

    @Binds @IntoMap @StringKey("default")
    fun bindSelectDeliveryMealsFeature(feature: DefaultSelectDeliveryMealsFeature): SelectDeliveryMealsFeature

    @Binds @IntoMap @StringKey("default")
    fun bindAppPreferencesFeature(feature: DefaultAppPreferencesFeature): AppPreferencesFeature

    @Binds @IntoMap @StringKey("default")
    fun bindUserDataFeature(feature: DefaultUserDataFeature): UserDataFeature

    /**
     * The utils helpers go through the same kind of keyed map as the screen features, so an entry
     * under another key can sit beside this one.
     */
    @Binds @IntoMap @StringKey("default")
    fun bindDietInfoHelperFeature(feature: DefaultDietInfoHelperFeature): DietInfoHelperFeature

    @Binds @IntoMap @StringKey("default")
    fun bindSpinnerHelperFeature(feature: DefaultSpinnerHelperFeature): SpinnerHelperFeature

    @Binds @IntoMap @StringKey("default")
    fun bindTabLayoutHelperFeature(feature: DefaultTabLayoutHelperFeature): TabLayoutHelperFeature

    /**
     * These methods are abstract and never called. Dagger reads only their annotations, parameter
     * type and return type, so the method and parameter names do not matter.
     */
    @Binds @IntoMap @StringKey("default")
    fun bindWebViewHelperFeature(feature: DefaultWebViewHelperFeature): WebViewHelperFeature
}
