/*
 * Wires the reminders feature into Hilt: app-wide providers for the Retrofit service and the alarm
 * manager plus the repository binding, and an activity-level provider for the shared bound view
 * model. The activity scope is what lets RemindersFragment and TimePickerFragment in one activity
 * inject the same RemindersActivityBoundViewModel, so a time picked in the dialog reaches the
 * screen that opened it.
 */
package pl.garrofen.feature.reminders.di

import android.content.Context
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.android.scopes.ActivityScoped
import dagger.hilt.components.SingletonComponent
import pl.garrofen.feature.reminders.MealsAlarmManager
import pl.garrofen.feature.reminders.network.service.RemindersService
import pl.garrofen.feature.reminders.repository.RemindersRepository
import pl.garrofen.feature.reminders.repository.RemindersRepositoryImpl
import pl.garrofen.feature.reminders.ui.RemindersActivityBoundViewModel
import retrofit2.Retrofit

@Module
@InstallIn(SingletonComponent::class)
object RemindersModule {
    /**
     * Unscoped, so each injection point gets a new proxy from the shared Retrofit.
     */
    @Provides
    fun provideRemindersService(retrofit: Retrofit): RemindersService = retrofit.create(RemindersService::class.java)

    /** MealsAlarmManager takes a plain Context; alarms outlive any screen, so it gets the app's. */
    @Provides
    fun provideMealsAlarmManager(@ApplicationContext context: Context): MealsAlarmManager = MealsAlarmManager(context)

    @Module
    @InstallIn(SingletonComponent::class)
    interface Bindings {
        // Callers inject RemindersRepository; this maps it to RemindersRepositoryImpl.
        @Binds
        fun bindRemindersRepository(impl: RemindersRepositoryImpl): RemindersRepository
    }
}

/** One RemindersActivityBoundViewModel per reminders activity, shared by its screen and time pickers. */
@Module
@InstallIn(ActivityComponent::class)
object RemindersActivityModule {
    @Provides
    @ActivityScoped
    fun provideRemindersActivityBoundViewModel(): RemindersActivityBoundViewModel = RemindersActivityBoundViewModel()
}
