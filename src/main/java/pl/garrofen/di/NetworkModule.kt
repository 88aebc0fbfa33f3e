/*
 * Builds two OkHttp and Retrofit stacks that share one logging interceptor, one Gson and one
 * Retrofit setup, and differ only in their client. Unqualified injections get the authenticated
 * stack; PublicApi ones get the plain stack, which the refresh token service is built on. The
 * authenticator reaches the refresh repository through a Lazy, so the repository is first created
 * when a 401 is first handled.
 */
package pl.garrofen.di

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import dagger.Binds
import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Qualifier
import javax.inject.Singleton
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import pl.garrofen.base.network.logger.NetworkLogger
import pl.garrofen.base.network.refreshToken.BearerAccessTokenInterceptor
import pl.garrofen.base.network.refreshToken.OauthRefreshAuthenticator
import pl.garrofen.base.network.refreshToken.RefreshTokenRepository
import pl.garrofen.base.network.refreshToken.RefreshTokenRepositoryImpl
import pl.garrofen.base.network.refreshToken.RefreshTokenService
import pl.garrofen.feature.sharedpreferences.AppPreferences
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The client and Retrofit for calls made without the user's token (login, refresh, public data). */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class PublicApi

/**
 * Two HTTP stacks: the authenticated one sends the stored bearer token and refreshes it once on a
 * 401; the public one does neither (so the refresh call itself never waits on the authenticator).
 * Services take the full URL (@Url), so the base URL below is only a placeholder.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
    private const val BASE_URL = "https://catering-api.example/api/"

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor(NetworkLogger()).apply { level = HttpLoggingInterceptor.Level.BODY }

    @Provides
    @Singleton
    fun provideFirebaseCrashlytics(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    @Provides
    @Singleton
    @PublicApi
    fun providePublicOkHttpClient(logging: HttpLoggingInterceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(logging).build()

    @Provides
    @Singleton
    fun provideOkHttpClient(
        logging: HttpLoggingInterceptor,
        preferences: AppPreferences,
        refreshTokenRepository: Lazy<RefreshTokenRepository>,
        firebaseCrashlytics: FirebaseCrashlytics
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(BearerAccessTokenInterceptor(preferences))
        .addInterceptor(logging)
        .authenticator(OauthRefreshAuthenticator(preferences, refreshTokenRepository, firebaseCrashlytics))
        .build()

    @Provides
    @Singleton
    fun provideRetrofit(client: OkHttpClient, gson: Gson): Retrofit = retrofit(client, gson)

    @Provides
    @Singleton
    @PublicApi
    fun providePublicRetrofit(@PublicApi client: OkHttpClient, gson: Gson): Retrofit = retrofit(client, gson)

    /**
     * Both Retrofits are built here, so a converter or adapter change applies to both stacks
     * alike; RxJava2CallAdapterFactory lets services return Rx types.
     */
    private fun retrofit(client: OkHttpClient, gson: Gson): Retrofit = Retrofit.Builder()
        .baseUrl(BASE_URL)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Not scoped, so each injection creates a new service proxy from the singleton public
     * Retrofit.
     */
    @Provides
    fun provideRefreshTokenService(@PublicApi retrofit: Retrofit): RefreshTokenService =
        retrofit.create(RefreshTokenService::class.java)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        // No scope on this binding, so whether injections share a repository depends on how the
        // implementation itself is scoped.
        @Binds
        fun bindRefreshTokenRepository(impl: RefreshTokenRepositoryImpl): RefreshTokenRepository
    }
}
