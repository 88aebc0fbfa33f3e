package pl.garrofen.feature.ordersummary.ui;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import javax.inject.Provider;

import pl.garrofen.base.ui.error.ErrorHandler;
import pl.garrofen.base.ui.style.StyleProvider;
import pl.garrofen.feature.ordersummary.OrderSummaryFeature;
import pl.garrofen.feature.ordersummary.OrderSummaryStore;
import pl.garrofen.feature.sharedpreferences.AppPreferences;
import pl.garrofen.utils.DietInfoHelperFeature;
import pl.garrofen.utils.StringUtils;
import pl.garrofen.utils.TabLayoutHelperFeature;

/**
 * Fills the fragment's fields after the fragment has been constructed. None of them is set until
 * injectMembers or one of the static inject methods runs, so fragment code that reads them earlier
 * sees null.
 */
public final class OrderSummaryFragment_MembersInjector
    implements MembersInjector<OrderSummaryFragment> {
  private final Provider<DietInfoHelperFeature> dietInfoHelperFeatureProvider;

  private final Provider<OrderSummaryFeature> orderSummaryFeatureProvider;

  private final Provider<StyleProvider> styleProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<FirebaseAnalytics> firebaseAnalyticsProvider;

  private final Provider<OrderSummaryStore> orderSummaryStoreProvider;

  private final Provider<TabLayoutHelperFeature> tabLayoutHelperFeatureProvider;

  private final Provider<StringUtils> stringUtilsProvider;

  /**
   * Stores the providers without checking them. A null provider only fails, with a
   * NullPointerException, when injectMembers calls get() on it.
   */
  public OrderSummaryFragment_MembersInjector(
      Provider<DietInfoHelperFeature> dietInfoHelperFeatureProvider,
      Provider<OrderSummaryFeature> orderSummaryFeatureProvider,
      Provider<StyleProvider> styleProvider, Provider<ErrorHandler> errorHandlerProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<OrderSummaryStore> orderSummaryStoreProvider,
      Provider<TabLayoutHelperFeature> tabLayoutHelperFeatureProvider,
      Provider<StringUtils> stringUtilsProvider) {
    this.dietInfoHelperFeatureProvider = dietInfoHelperFeatureProvider;
    this.orderSummaryFeatureProvider = orderSummaryFeatureProvider;
    this.styleProvider = styleProvider;
    this.errorHandlerProvider = errorHandlerProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.firebaseAnalyticsProvider = firebaseAnalyticsProvider;
    this.orderSummaryStoreProvider = orderSummaryStoreProvider;
    this.tabLayoutHelperFeatureProvider = tabLayoutHelperFeatureProvider;
    this.stringUtilsProvider = stringUtilsProvider;
  }

  public static MembersInjector<OrderSummaryFragment> create(
      Provider<DietInfoHelperFeature> dietInfoHelperFeatureProvider,
      Provider<OrderSummaryFeature> orderSummaryFeatureProvider,
      Provider<StyleProvider> styleProvider, Provider<ErrorHandler> errorHandlerProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<FirebaseAnalytics> firebaseAnalyticsProvider,
      Provider<OrderSummaryStore> orderSummaryStoreProvider,
      Provider<TabLayoutHelperFeature> tabLayoutHelperFeatureProvider,
      Provider<StringUtils> stringUtilsProvider) {
    return new OrderSummaryFragment_MembersInjector(dietInfoHelperFeatureProvider, orderSummaryFeatureProvider, styleProvider, errorHandlerProvider, appPreferencesProvider, firebaseAnalyticsProvider, orderSummaryStoreProvider, tabLayoutHelperFeatureProvider, stringUtilsProvider);
  }

  @Override
  public void injectMembers(OrderSummaryFragment instance) {
    injectDietInfoHelperFeature(instance, dietInfoHelperFeatureProvider.get());
    injectOrderSummaryFeature(instance, orderSummaryFeatureProvider.get());
    injectStyleProvider(instance, styleProvider.get());
    injectErrorHandler(instance, errorHandlerProvider.get());
    injectAppPreferences(instance, appPreferencesProvider.get());
    injectFirebaseAnalytics(instance, firebaseAnalyticsProvider.get());
    injectOrderSummaryStore(instance, orderSummaryStoreProvider.get());
    injectTabLayoutHelperFeature(instance, tabLayoutHelperFeatureProvider.get());
    injectStringUtils(instance, stringUtilsProvider.get());
  }

  /**
   * Each static inject method writes one field directly, so the matching field in
   * OrderSummaryFragment must stay non-private and reachable from this package. These methods also
   * let a single field be set by hand without any provider.
   */
  public static void injectDietInfoHelperFeature(OrderSummaryFragment instance,
      DietInfoHelperFeature dietInfoHelperFeature) {
    instance.dietInfoHelperFeature = dietInfoHelperFeature;
  }

  public static void injectOrderSummaryFeature(OrderSummaryFragment instance,
      OrderSummaryFeature orderSummaryFeature) {
    instance.orderSummaryFeature = orderSummaryFeature;
  }

  public static void injectStyleProvider(OrderSummaryFragment instance,
      StyleProvider styleProvider) {
    instance.styleProvider = styleProvider;
  }

  public static void injectErrorHandler(OrderSummaryFragment instance,
      ErrorHandler errorHandler) {
    instance.errorHandler = errorHandler;
  }

  public static void injectAppPreferences(OrderSummaryFragment instance,
      AppPreferences appPreferences) {
    instance.appPreferences = appPreferences;
  }

  public static void injectFirebaseAnalytics(OrderSummaryFragment instance,
      FirebaseAnalytics firebaseAnalytics) {
    instance.firebaseAnalytics = firebaseAnalytics;
  }

  public static void injectOrderSummaryStore(OrderSummaryFragment instance,
      OrderSummaryStore orderSummaryStore) {
    instance.orderSummaryStore = orderSummaryStore;
  }

  public static void injectTabLayoutHelperFeature(OrderSummaryFragment instance,
      TabLayoutHelperFeature tabLayoutHelperFeature) {
    instance.tabLayoutHelperFeature = tabLayoutHelperFeature;
  }

  public static void injectStringUtils(OrderSummaryFragment instance, StringUtils stringUtils) {
    instance.stringUtils = stringUtils;
  }
}
