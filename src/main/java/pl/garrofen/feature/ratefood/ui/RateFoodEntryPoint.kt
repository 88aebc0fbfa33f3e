package pl.garrofen.feature.ratefood.ui

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** How callers outside injected classes get a RateFoodProvider from the app's graph. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RateFoodEntryPoint {
    fun rateFoodProvider(): RateFoodProvider
}
