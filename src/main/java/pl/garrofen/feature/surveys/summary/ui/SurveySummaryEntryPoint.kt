package pl.garrofen.feature.surveys.summary.ui

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** How callers outside injected classes get a SurveySummaryProvider from the app's graph. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface SurveySummaryEntryPoint {
    fun surveySummaryProvider(): SurveySummaryProvider
}
