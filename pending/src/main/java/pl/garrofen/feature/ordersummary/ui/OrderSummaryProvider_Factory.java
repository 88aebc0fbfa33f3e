package pl.garrofen.feature.ordersummary.ui;

import dagger.internal.Factory;

import javax.inject.Provider;

import pl.garrofen.feature.common.deliveryaddress.repository.DeliveryAddressRepository;
import pl.garrofen.feature.common.userprofile.UserProfileUpdater;
import pl.garrofen.feature.ordersummary.network.mapper.OrderSummaryRequestMapper;
import pl.garrofen.feature.ordersummary.network.mapper.PromoCodeRequestMapper;
import pl.garrofen.feature.ordersummary.repository.OrderSummaryRepository;
import pl.garrofen.feature.ordersummary.ui.mapper.OrderSummaryOrderResultMapper;
import pl.garrofen.feature.ordersummary.ui.mapper.PromoCodeResultMapper;
import pl.garrofen.feature.ordersummary.ui.mapper.RefundableDepositsListMapper;
import pl.garrofen.feature.sharedpreferences.AppPreferences;

/**
 * Holds one provider per OrderSummaryProvider constructor argument. create() is a static shorthand
 * for the constructor and adds nothing else.
 */
public final class OrderSummaryProvider_Factory implements Factory<OrderSummaryProvider> {
  private final Provider<OrderSummaryRepository> orderSummaryRepositoryProvider;

  private final Provider<DeliveryAddressRepository> deliveryAddressRepositoryProvider;

  private final Provider<OrderSummaryRequestMapper> requestMapperProvider;

  private final Provider<OrderSummaryOrderResultMapper> orderResultMapperProvider;

  private final Provider<PromoCodeRequestMapper> validatePromoCodeMapperProvider;

  private final Provider<PromoCodeResultMapper> promoCodeResultMapperProvider;

  private final Provider<UserProfileUpdater> userProfileUpdaterProvider;

  private final Provider<AppPreferences> appPreferencesProvider;

  private final Provider<RefundableDepositsListMapper> refundableDepositsListMapperProvider;

  /**
   * Keeps the providers as given, with no null check. A null one surfaces as a
   * NullPointerException only on the first get().
   */
  public OrderSummaryProvider_Factory(
      Provider<OrderSummaryRepository> orderSummaryRepositoryProvider,
      Provider<DeliveryAddressRepository> deliveryAddressRepositoryProvider,
      Provider<OrderSummaryRequestMapper> requestMapperProvider,
      Provider<OrderSummaryOrderResultMapper> orderResultMapperProvider,
      Provider<PromoCodeRequestMapper> validatePromoCodeMapperProvider,
      Provider<PromoCodeResultMapper> promoCodeResultMapperProvider,
      Provider<UserProfileUpdater> userProfileUpdaterProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<RefundableDepositsListMapper> refundableDepositsListMapperProvider) {
    this.orderSummaryRepositoryProvider = orderSummaryRepositoryProvider;
    this.deliveryAddressRepositoryProvider = deliveryAddressRepositoryProvider;
    this.requestMapperProvider = requestMapperProvider;
    this.orderResultMapperProvider = orderResultMapperProvider;
    this.validatePromoCodeMapperProvider = validatePromoCodeMapperProvider;
    this.promoCodeResultMapperProvider = promoCodeResultMapperProvider;
    this.userProfileUpdaterProvider = userProfileUpdaterProvider;
    this.appPreferencesProvider = appPreferencesProvider;
    this.refundableDepositsListMapperProvider = refundableDepositsListMapperProvider;
  }

  @Override
  public OrderSummaryProvider get() {
    return newInstance(orderSummaryRepositoryProvider.get(), deliveryAddressRepositoryProvider.get(), requestMapperProvider.get(), orderResultMapperProvider.get(), validatePromoCodeMapperProvider.get(), promoCodeResultMapperProvider.get(), userProfileUpdaterProvider.get(), appPreferencesProvider.get(), refundableDepositsListMapperProvider.get());
  }

  public static OrderSummaryProvider_Factory create(
      Provider<OrderSummaryRepository> orderSummaryRepositoryProvider,
      Provider<DeliveryAddressRepository> deliveryAddressRepositoryProvider,
      Provider<OrderSummaryRequestMapper> requestMapperProvider,
      Provider<OrderSummaryOrderResultMapper> orderResultMapperProvider,
      Provider<PromoCodeRequestMapper> validatePromoCodeMapperProvider,
      Provider<PromoCodeResultMapper> promoCodeResultMapperProvider,
      Provider<UserProfileUpdater> userProfileUpdaterProvider,
      Provider<AppPreferences> appPreferencesProvider,
      Provider<RefundableDepositsListMapper> refundableDepositsListMapperProvider) {
    return new OrderSummaryProvider_Factory(orderSummaryRepositoryProvider, deliveryAddressRepositoryProvider, requestMapperProvider, orderResultMapperProvider, validatePromoCodeMapperProvider, promoCodeResultMapperProvider, userProfileUpdaterProvider, appPreferencesProvider, refundableDepositsListMapperProvider);
  }

  /**
   * Passes the instances by position to the OrderSummaryProvider constructor, and that order must
   * follow the constructor's. All nine parameter types differ, so a swap of two arguments fails to
   * compile rather than wiring the wrong object. The promoCodeRequestMapper parameter receives the
   * value from validatePromoCodeMapperProvider.
   */
  public static OrderSummaryProvider newInstance(
      OrderSummaryRepository orderSummaryRepository,
      DeliveryAddressRepository deliveryAddressRepository, OrderSummaryRequestMapper requestMapper,
      OrderSummaryOrderResultMapper orderResultMapper,
      PromoCodeRequestMapper promoCodeRequestMapper, PromoCodeResultMapper promoCodeResultMapper,
      UserProfileUpdater userProfileUpdater, AppPreferences appPreferences,
      RefundableDepositsListMapper refundableDepositsListMapper) {
    return new OrderSummaryProvider(orderSummaryRepository, deliveryAddressRepository, requestMapper, orderResultMapper, promoCodeRequestMapper, promoCodeResultMapper, userProfileUpdater, appPreferences, refundableDepositsListMapper);
  }
}
