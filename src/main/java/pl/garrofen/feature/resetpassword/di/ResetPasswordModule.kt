/*
 * Provides ResetPasswordService from the Retrofit qualified with @PublicApi rather than the
 * unqualified one the other feature services use; each injection gets a new proxy.
 */
package pl.garrofen.feature.resetpassword.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.di.PublicApi
import pl.garrofen.feature.resetpassword.repository.ResetPasswordService
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object ResetPasswordModule {
    @Provides
    fun provideResetPasswordService(@PublicApi retrofit: Retrofit): ResetPasswordService =
        retrofit.create(ResetPasswordService::class.java)
}
