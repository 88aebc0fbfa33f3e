package pl.garrofen.feature.sharedpreferences;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppPreferencesImpl_Factory implements Factory<AppPreferencesImpl> {
  private final Provider<SharedPreferences> prefsProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<Moshi> moshiProvider;

  private final Provider<AppPreferencesFeature> appPreferencesFeatureProvider;

  public AppPreferencesImpl_Factory(Provider<SharedPreferences> prefsProvider,
      Provider<Gson> gsonProvider, Provider<Moshi> moshiProvider,
      Provider<AppPreferencesFeature> appPreferencesFeatureProvider) {
    this.prefsProvider = prefsProvider;
    this.gsonProvider = gsonProvider;
    this.moshiProvider = moshiProvider;
    this.appPreferencesFeatureProvider = appPreferencesFeatureProvider;
  }

  @Override
  public AppPreferencesImpl get() {
    // Each call pulls a value from all four providers and builds a new AppPreferencesImpl; nothing
    // is cached in this class.
    return newInstance(prefsProvider.get(), gsonProvider.get(), moshiProvider.get(), appPreferencesFeatureProvider.get());
  }

  /**
   * Only stores the providers; none is asked for a value until get() runs.
   */
  public static AppPreferencesImpl_Factory create(Provider<SharedPreferences> prefsProvider,
      Provider<Gson> gsonProvider, Provider<Moshi> moshiProvider,
      Provider<AppPreferencesFeature> appPreferencesFeatureProvider) {
    return new AppPreferencesImpl_Factory(prefsProvider, gsonProvider, moshiProvider, appPreferencesFeatureProvider);
  }

  /**
   * Builds directly from ready values, skipping the providers; the argument order must match the
   * AppPreferencesImpl constructor.
   */
  public static AppPreferencesImpl newInstance(SharedPreferences prefs, Gson gson, Moshi moshi,
      AppPreferencesFeature appPreferencesFeature) {
    return new AppPreferencesImpl(prefs, gson, moshi, appPreferencesFeature);
  }
}
