package pl.garrofen.feature.order.ui

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * How callers outside injected classes get an OrderProvider from the app's graph. Each call makes a
 * new one, which reads the company and the session as they are stored then.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface OrderProviderEntryPoint {
    fun orderProvider(): OrderProvider
}
