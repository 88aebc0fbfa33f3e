/*
 * Selects one implementation for each feature and helper interface from string-keyed maps that
 * Dagger assembles from map multibindings, and exposes it as the plain interface type to the whole
 * app graph. Every provider runs the same two-step lookup: the entry under the preferred key wins,
 * otherwise the entry under "default" is used, otherwise an IllegalStateException is thrown. No
 * provider shares state with another, and the order of calls between them does not matter. Each
 * map is built from bindings declared elsewhere, so what a given feature resolves to depends on
 * which keyed entries are contributed in the current build.
 */
package pl.garrofen

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import pl.garrofen.base.ui.view.CustomToolbarFeature
import pl.garrofen.feature.addtocartconfirmation.AddToCartConfirmationFeature
import pl.garrofen.feature.alacarte.selection.AlaCarteSelectionFeature
import pl.garrofen.feature.chooseadditions.ChooseAdditionsFeature
import pl.garrofen.feature.chooseadiet.ChooseADietFeature
import pl.garrofen.feature.common.deliveryaddress.DeliveryTypeFeature
import pl.garrofen.feature.deliveryaddress.feature.DeliveryAddressFeature
import pl.garrofen.feature.dietconfiguration.DietConfigurationFeature
import pl.garrofen.feature.exclusions.ui.EditExclusionsFeature
import pl.garrofen.feature.login.LoginFeature
import pl.garrofen.feature.main.HomeFeature
import pl.garrofen.feature.menu.MealsFeature
import pl.garrofen.feature.menu.MenuFeature
import pl.garrofen.feature.menu.MenuMealFeature
import pl.garrofen.feature.menupreview.MenuPreviewMealFeature
import pl.garrofen.feature.more.ui.MoreFeature
import pl.garrofen.feature.mydiet.MyDietFeature
import pl.garrofen.feature.order.OrderFeature
import pl.garrofen.feature.orderdetails.ui.dietdetails.DietDetailsFeature
import pl.garrofen.feature.orderdetails.ui.orderdetails.OrderDetailsFeature
import pl.garrofen.feature.ordersummary.OrderSummaryFeature
import pl.garrofen.feature.ratefood.RateFoodFeature
import pl.garrofen.feature.selectdeliverymeals.SelectDeliveryMealsFeature
import pl.garrofen.feature.sharedpreferences.AppPreferencesFeature
import pl.garrofen.feature.userdata.ui.UserDataFeature
import pl.garrofen.utils.DietInfoHelperFeature
import pl.garrofen.utils.SpinnerHelperFeature
import pl.garrofen.utils.TabLayoutHelperFeature
import pl.garrofen.utils.WebViewHelperFeature

/**
 * Installed in SingletonComponent, so these bindings are visible to every component below it.
 * Being an object lets Dagger call the providers without creating a module instance. The providers
 * carry no scope annotation, so the lookup runs again on each injection; whether the same instance
 * comes back each time depends on how the map entries themselves are scoped.
 */
@Module
@InstallIn(SingletonComponent::class)
object FlavorModule {
    @Provides
    fun providesMyDietFeature(options: Map<String, @JvmSuppressWildcards MyDietFeature>): MyDietFeature {
        // The elvis chain sets the precedence. If the map holds {preferred → A, "default" → B},
        // the result is A. If it holds only {"default" → B}, the result is B. If it holds neither
        // key, the exception is thrown when MyDietFeature is first requested, not while the graph
        // is being built.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesRateFoodFeature(options: Map<String, @JvmSuppressWildcards RateFoodFeature>): RateFoodFeature {
        // Uses the same precedence as the other providers. Swapping the two lookups would make
        // "default" shadow the preferred entry wherever both are contributed.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesHomeFeature(options: Map<String, @JvmSuppressWildcards HomeFeature>): HomeFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesChooseADietFeature(options: Map<String, @JvmSuppressWildcards ChooseADietFeature>): ChooseADietFeature {
        // An entry under any other key, for example {"other" → C}, is never read here. A map
        // holding only such keys still ends in the exception.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesMoreFeature(options: Map<String, @JvmSuppressWildcards MoreFeature>): MoreFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesMenuFeature(options: Map<String, @JvmSuppressWildcards MenuFeature>): MenuFeature {
        // Map lookup uses exact String equality, so a key that differs in case or spacing from
        // either literal is treated as absent and falls through to the next option.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesSpinnerHelperFeature(options: Map<String, @JvmSuppressWildcards SpinnerHelperFeature>): SpinnerHelperFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesWebViewHelperFeature(options: Map<String, @JvmSuppressWildcards WebViewHelperFeature>): WebViewHelperFeature {
        // Helper interfaces such as this one resolve the same way as screen features. A consumer
        // injecting WebViewHelperFeature never sees the map or the key that won.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesMenuMealFeature(options: Map<String, @JvmSuppressWildcards MenuMealFeature>): MenuMealFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesMealsFeature(options: Map<String, @JvmSuppressWildcards MealsFeature>): MealsFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesMenuPreviewMealFeature(options: Map<String, @JvmSuppressWildcards MenuPreviewMealFeature>): MenuPreviewMealFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesTabLayoutHelperFeature(options: Map<String, @JvmSuppressWildcards TabLayoutHelperFeature>): TabLayoutHelperFeature {
        // Because the throw sits at the end of the chain, the return type stays non-null.
        // Injection sites can rely on getting an instance or a failure, never a null.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesDietInfoHelperFeature(options: Map<String, @JvmSuppressWildcards DietInfoHelperFeature>): DietInfoHelperFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesUserDataFeature(options: Map<String, @JvmSuppressWildcards UserDataFeature>): UserDataFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesDeliveryTypeFeature(options: Map<String, @JvmSuppressWildcards DeliveryTypeFeature>): DeliveryTypeFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesDeliveryAddressFeature(options: Map<String, @JvmSuppressWildcards DeliveryAddressFeature>): DeliveryAddressFeature {
        // Requires at least one of the two keys for DeliveryAddressFeature. A build contributing
        // only the preferred entry works without any "default" entry.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesOrderSummaryFeature(options: Map<String, @JvmSuppressWildcards OrderSummaryFeature>): OrderSummaryFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesChooseAdditionsFeature(options: Map<String, @JvmSuppressWildcards ChooseAdditionsFeature>): ChooseAdditionsFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesSelectDeliveryMealsFeature(options: Map<String, @JvmSuppressWildcards SelectDeliveryMealsFeature>): SelectDeliveryMealsFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesAppPreferencesFeature(options: Map<String, @JvmSuppressWildcards AppPreferencesFeature>): AppPreferencesFeature {
        // AppPreferencesFeature is resolved per injection like the others. Any sharing of
        // underlying preference storage comes from the bound implementation, not from this
        // provider.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesDietDetailsFeature(options: Map<String, @JvmSuppressWildcards DietDetailsFeature>): DietDetailsFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesOrderDetailsFeature(options: Map<String, @JvmSuppressWildcards OrderDetailsFeature>): OrderDetailsFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesEditExclusionsFeature(options: Map<String, @JvmSuppressWildcards EditExclusionsFeature>): EditExclusionsFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesCustomToolbarFeature(options: Map<String, @JvmSuppressWildcards CustomToolbarFeature>): CustomToolbarFeature {
        // CustomToolbarFeature lives in the base UI package but is chosen through the same keyed
        // map. A new flavor can replace it by contributing an entry under the preferred key.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesLoginFeature(options: Map<String, @JvmSuppressWildcards LoginFeature>): LoginFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesOrderFeature(options: Map<String, @JvmSuppressWildcards OrderFeature>): OrderFeature {
        // The exception message does not name the type. When diagnosing a failure here, rely on
        // the stack trace to see which provider threw.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesDietConfigurationFeature(options: Map<String, @JvmSuppressWildcards DietConfigurationFeature>): DietConfigurationFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesAlaCarteSelectionFeature(options: Map<String, @JvmSuppressWildcards AlaCarteSelectionFeature>): AlaCarteSelectionFeature {
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
    
    @Provides
    fun providesAddToCartConfirmationFeature(options: Map<String, @JvmSuppressWildcards AddToCartConfirmationFeature>): AddToCartConfirmationFeature {
        // Last provider in the module. Adding a new overridable feature means adding a provider
        // with this same two-key chain and contributing at least one matching map entry.
        return options["eat2befitprod"] ?: options["default"] ?: throw IllegalStateException("Implementation not found.")
    }
}
