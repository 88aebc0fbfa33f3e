package pl.garrofen.feature.ordersummary.ui;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.garrofen.feature.common.order.OrderStore;
import pl.garrofen.feature.ordersummary.OrderSummaryFeature;
import pl.garrofen.feature.ordersummary.OrderSummaryStore;
import pl.garrofen.feature.ordersummary.network.mapper.OrderSummaryNoAccountRequestMapper;
import pl.garrofen.feature.sharedpreferences.AppPreferences;
import pl.garrofen.utils.facebookevents.FacebookEventsHelper;
import pl.garrofen.utils.googleanalyticsevents.GoogleAnalyticsEventsHelper;

/**
 * Factory for OrderSummaryViewModel. create() is a static shorthand for the constructor and adds
 * nothing else.
 */
public final class OrderSummaryViewModel_Factory implements Factory<OrderSummaryViewModel> {
  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<LoyaltyDelegatesManager> loyaltyDelegatesManagerProvider;

  private final Provider<OrderStore> orderStoreProvider;

  private final Provider<FacebookEventsHelper> facebookEventsHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<OrderSummaryFeature> orderSummaryFeatureProvider;

  private final Provider<GoogleAnalyticsEventsHelper> googleAnalyticsEventsHelperProvider;

  /**
   * Holds a Provider of OrderSummaryProvider, not an OrderSummaryProvider itself. The instance is
   * obtained only inside get().
   */
  private final Provider<OrderSummaryProvider> orderSummaryProvider;

  private final Provider<OrderSummaryStore> orderSummaryStoreProvider;

  private final Provider<OrderSummaryNoAccountRequestMapper> orderSummaryNoAccountRequestMapperProvider;

  /**
   * Stores the providers unchecked. A null one throws only when get() is called.
   */
  public OrderSummaryViewModel_Factory(Provider<AppPreferences> appPreferencesProvider,
      Provider<LoyaltyDelegatesManager> loyaltyDelegatesManagerProvider,
      Provider<OrderStore> orderStoreProvider,
      Provider<FacebookEventsHelper> facebookEventsHelperProvider, Provider<Gson> gsonProvider,
      Provider<OrderSummaryFeature> orderSummaryFeatureProvider,
      Provider<GoogleAnalyticsEventsHelper> googleAnalyticsEventsHelperProvider,
      Provider<OrderSummaryProvider> orderSummaryProvider,
      Provider<OrderSummaryStore> orderSummaryStoreProvider,
      Provider<OrderSummaryNoAccountRequestMapper> orderSummaryNoAccountRequestMapperProvider) {
    this.appPreferencesProvider = appPreferencesProvider;
    this.loyaltyDelegatesManagerProvider = loyaltyDelegatesManagerProvider;
    this.orderStoreProvider = orderStoreProvider;
    this.facebookEventsHelperProvider = facebookEventsHelperProvider;
    this.gsonProvider = gsonProvider;
    this.orderSummaryFeatureProvider = orderSummaryFeatureProvider;
    this.googleAnalyticsEventsHelperProvider = googleAnalyticsEventsHelperProvider;
    this.orderSummaryProvider = orderSummaryProvider;
    this.orderSummaryStoreProvider = orderSummaryStoreProvider;
    this.orderSummaryNoAccountRequestMapperProvider = orderSummaryNoAccountRequestMapperProvider;
  }

  @Override
  public OrderSummaryViewModel get() {
    return newInstance(appPreferencesProvider.get(), loyaltyDelegatesManagerProvider.get(), orderStoreProvider.get(), facebookEventsHelperProvider.get(), gsonProvider.get(), orderSummaryFeatureProvider.get(), googleAnalyticsEventsHelperProvider.get(), orderSummaryProvider.get(), orderSummaryStoreProvider.get(), orderSummaryNoAccountRequestMapperProvider.get());
  }

  public static OrderSummaryViewModel_Factory create(
      Provider<AppPreferences> appPreferencesProvider,
      Provider<LoyaltyDelegatesManager> loyaltyDelegatesManagerProvider,
      Provider<OrderStore> orderStoreProvider,
      Provider<FacebookEventsHelper> facebookEventsHelperProvider, Provider<Gson> gsonProvider,
      Provider<OrderSummaryFeature> orderSummaryFeatureProvider,
      Provider<GoogleAnalyticsEventsHelper> googleAnalyticsEventsHelperProvider,
      Provider<OrderSummaryProvider> orderSummaryProvider,
      Provider<OrderSummaryStore> orderSummaryStoreProvider,
      Provider<OrderSummaryNoAccountRequestMapper> orderSummaryNoAccountRequestMapperProvider) {
    return new OrderSummaryViewModel_Factory(appPreferencesProvider, loyaltyDelegatesManagerProvider, orderStoreProvider, facebookEventsHelperProvider, gsonProvider, orderSummaryFeatureProvider, googleAnalyticsEventsHelperProvider, orderSummaryProvider, orderSummaryStoreProvider, orderSummaryNoAccountRequestMapperProvider);
  }

  /**
   * Builds the view model from instances already in hand, bypassing every provider. The arguments
   * reach the constructor in the order listed here. Each type appears once, so a mismatched swap
   * will not compile.
   */
  public static OrderSummaryViewModel newInstance(AppPreferences appPreferences,
      LoyaltyDelegatesManager loyaltyDelegatesManager, OrderStore orderStore,
      FacebookEventsHelper facebookEventsHelper, Gson gson, OrderSummaryFeature orderSummaryFeature,
      GoogleAnalyticsEventsHelper googleAnalyticsEventsHelper,
      OrderSummaryProvider orderSummaryProvider, OrderSummaryStore orderSummaryStore,
      OrderSummaryNoAccountRequestMapper orderSummaryNoAccountRequestMapper) {
    return new OrderSummaryViewModel(appPreferences, loyaltyDelegatesManager, orderStore, facebookEventsHelper, gson, orderSummaryFeature, googleAnalyticsEventsHelper, orderSummaryProvider, orderSummaryStore, orderSummaryNoAccountRequestMapper);
  }
}
