package pl.garrofen.feature.orderdetails.ui

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.orderdetails.ui.dietdetails.DietDetailsProvider
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.DietInfoHelperFeature

/**
 * How callers outside injected classes get the diet details provider, and what an
 * OrderDetailsAdapter is built with, from the app's graph.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface OrderDetailsEntryPoint {
    fun dietDetailsProvider(): DietDetailsProvider
    fun styleProvider(): StyleProvider
    fun appPreferences(): AppPreferences
    fun dietInfoHelperFeature(): DietInfoHelperFeature
}
