/*
 * Binds the reminders screen to two view models: RemindersViewModel, which holds the
 * preference-backed and server-backed state, and the activity-scoped
 * RemindersActivityBoundViewModel, through which TimePickerFragment returns picked times. User
 * taps go to RemindersViewModel, and its LiveData drives the switches, the eat-meal list and the
 * MealsAlarmManager scheduling. A picked time comes back through the bound view model, is stored
 * and shown, and is re-enabled through the switch's setter while that switch is on, so the alarms
 * are scheduled again. The index of the tapped eat-meal row is saved across recreation so a picker
 * result lands on the right row.
 */
package pl.garrofen.feature.reminders.ui

import android.Manifest.permission.POST_NOTIFICATIONS
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalTime
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.error.ErrorHandler
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.base.ui.viewmodel.ViewLifecycleOwner
import pl.garrofen.databinding.FragmentRemindersBinding
import pl.garrofen.extensions.viewBinding
import pl.garrofen.feature.common.model.FetchState
import pl.garrofen.feature.reminders.MealsAlarmManager
import pl.garrofen.feature.reminders.model.EatMealsReminders
import pl.garrofen.feature.reminders.ui.timepicker.TimePickerFragment
import pl.garrofen.feature.reminders.ui.timepicker.TimePickerType
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.AppDateUtils

/**
 * The reminders screen of RemindersActivity: local eat-meal and rate-meal reminders (kept in
 * preferences and scheduled with MealsAlarmManager), the server notification switches, and the
 * permission warnings.
 */
@AndroidEntryPoint(Fragment::class)
class RemindersFragment : Hilt_RemindersFragment(), ViewLifecycleOwner {

    @Inject
    lateinit var styleProvider: StyleProvider

    @Inject
    lateinit var mealsAlarmManager: MealsAlarmManager

    @Inject
    lateinit var reminderDialogHandler: ReminderDialogHandler

    @Inject
    lateinit var boundViewModel: RemindersActivityBoundViewModel

    @Inject
    lateinit var errorHandler: ErrorHandler

    @Inject
    lateinit var appPreferences: AppPreferences

    private val viewModel: RemindersViewModel by viewModels()
    private val binding by viewBinding(FragmentRemindersBinding::bind)
    /**
     * Rebuilt on every eatMealsReminders emission; null until the first one, so saves before that
     * are skipped.
     */
    private var adapter: EatMealReminderListAdapter? = null
    /**
     * Row whose picker was opened last; saved in onSaveInstanceState so a result after recreation
     * still reaches that row.
     */
    private var clickedReminderIndex = 0
    /**
     * Start value for the rate-meals picker; NOON until showRateMealsTime sets it.
     */
    private var rateMealsTime: LocalTime = LocalTime.NOON

    /**
     * Registered as a field because the Activity Result API needs registration before the fragment
     * starts; the grant result is ignored.
     */
    private val notificationsPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        binding.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restored before observeViewModels so a pending picker result is written to the row that
        // opened it.
        clickedReminderIndex = savedInstanceState?.getInt(CLICKED_REMINDER_INDEX) ?: 0
        with(binding) {
            toolbar.setToolbarTitle(getString(R.string.reminderstitle))
            toolbar.setOnLeftActionClick { requireActivity().finish() }
            styleProvider.styleToolbar(toolbar)
            eatMealsRecycler.layoutManager = LinearLayoutManager(requireContext())
            // Click listeners, not checked-change ones: only the user's taps change a setting.
            eatMealsSwitch.setOnClickListener { viewModel.setEatMealsNotificationsEnabled(eatMealsSwitch.isChecked) }
            rateMealsSwitch.setOnClickListener { viewModel.setRateMealsNotificationsEnabled(rateMealsSwitch.isChecked) }
            // this@RemindersFragment is needed because inside with(binding) the bare name
            // rateMealsTime is the view, not the stored LocalTime.
            rateMealsTime.setOnClickListener { showTimePicker(TimePickerType.RATE_MEALS, this@RemindersFragment.rateMealsTime) }
            endingOrderSwitch.setOnClickListener { viewModel.setEndingOrderNotificationsEnabled(endingOrderSwitch.isChecked) }
            deliverySwitch.setOnClickListener { viewModel.setDeliveryNotificationsEnabled(deliverySwitch.isChecked) }
            mealsSelectionSwitch.setOnClickListener {
                viewModel.setMealsSelectionNotificationsEnabled(mealsSelectionSwitch.isChecked)
            }
        }
        observeViewModels()
        // Logged on first creation only, so recreation does not log the screen again.
        if (savedInstanceState == null) viewModel.logRemindersEvents()
    }

    private fun observeViewModels() = with(binding) {
        observeBy(viewModel.eatMealsNotificationsEnabled) {
            eatMealsSwitch.isChecked = it
            eatMealsRecycler.isVisible = it
        }
        observeBy(viewModel.eatMealsReminders, ::showEatMealsReminders)
        // Every emission of reminder times goes straight to MealsAlarmManager for scheduling.
        observeBy(viewModel.eatMealsRemindersTimes, mealsAlarmManager::createEatMealsReminders)

        observeBy(viewModel.rateMealsNotificationsEnabled) {
            rateMealsSwitch.isChecked = it
            rateMealsTime.isVisible = it
        }
        observeBy(viewModel.rateMealsTime, ::showRateMealsTime)
        observeBy(viewModel.rateRemindersTimes, mealsAlarmManager::createRateMealsReminders)

        // Writes the picked time into the row opened last, then saves and reschedules the whole
        // list.
        observeBy(boundViewModel.pickedTimeEatMeals) {
            adapter?.updateItemTime(it, clickedReminderIndex)
            saveEatMealsReminders()
        }
        observeBy(boundViewModel.pickedTimeRateMeals) {
            viewModel.saveRateFoodTime(it)
            showRateMealsTime(it)
            // Setting the switch to true again makes the view model schedule with the new time;
            // while it is off, only the time is stored.
            if (rateMealsSwitch.isChecked) viewModel.setRateMealsNotificationsEnabled(true)
        }

        // Ending-order has no visibility flag, so a success only sets its checked state.
        observeBy(viewModel.endingOrderEnabledFetchState) { state ->
            endingOrderSwitch.show(state, { appPreferences.companyStorage.userEndingOrderNotificationsEnabled }) {
                isChecked = it
            }
        }
        observeBy(viewModel.deliveryEnabledFetchState) { state ->
            deliverySwitch.show(state, { appPreferences.companyStorage.userDeliveryNotificationsEnabled }) {
                isVisible = it.deliveryNotificationsEnabled
                isChecked = it.userDeliveryNotificationsEnabled
            }
        }
        // Reads the same ReminderNotificationState fields as the delivery switch: the first sets
        // visibility, the second the checked state.
        observeBy(viewModel.selectDishEnabledFetchState) { state ->
            mealsSelectionSwitch.show(state, { appPreferences.companyStorage.userMealsSelectionNotificationsEnabled }) {
                isVisible = it.deliveryNotificationsEnabled
                isChecked = it.userDeliveryNotificationsEnabled
            }
        }
    }

    /** A server switch is locked while its update runs and goes back to the stored choice if it fails. */
    private fun <T> SwitchCompat.show(state: FetchState<T>, stored: () -> Boolean, onSuccess: SwitchCompat.(T) -> Unit) {
        // Disabled only during Progress, so a second tap cannot start another update while one is
        // running.
        isEnabled = state !is FetchState.Progress
        when (state) {
            is FetchState.Progress -> Unit
            is FetchState.Success -> onSuccess(state.result)
            is FetchState.Error -> {
                // Falls back to the value read from companyStorage, undoing the toggle the failed
                // tap made.
                isChecked = stored()
                errorHandler.makeError(state.cause)
            }
        }
    }

    private fun showEatMealsReminders(reminders: EatMealsReminders) {
        // Titles number rows from one: index 0 becomes meal 1.
        val items = reminders.reminders.mapIndexed { index, reminder ->
            UiEatMealReminder(
                title = getString(R.string.remindersmealNumber, index + 1),
                time = AppDateUtils.formatLocalTime(reminder.time),
                isChecked = reminder.isChecked
            )
        }
        // A fresh adapter per emission; its rows are what saveEatMealsReminders later reads back.
        adapter = EatMealReminderListAdapter(
            requireContext(),
            styleProvider,
            items,
            checkBoxListener = ::saveEatMealsReminders,
            timeClickListener = { index, hour, minute ->
                clickedReminderIndex = index
                showTimePicker(TimePickerType.EAT_MEALS, LocalTime.of(hour, minute))
            }
        ).also { binding.eatMealsRecycler.adapter = it }
    }

    /** Stores the list as shown and, while eat-meal reminders are on, schedules it again. */
    private fun saveEatMealsReminders() {
        // Nothing to save until a list has been shown.
        val reminders = adapter?.getEatMealsReminders() ?: return
        viewModel.saveEatReminders(reminders)
        // Re-enabling reschedules the alarms with the new list; with the switch off only
        // preferences change.
        if (binding.eatMealsSwitch.isChecked) viewModel.setEatMealsNotificationsEnabled(true)
    }

    private fun showRateMealsTime(time: LocalTime) {
        // Kept so the next picker opens at the time shown.
        rateMealsTime = time
        binding.rateMealsTime.text = AppDateUtils.formatLocalTime(time)
    }

    private fun showTimePicker(type: TimePickerType, time: LocalTime) {
        // childFragmentManager ties the dialog to this fragment's lifecycle.
        TimePickerFragment.newInstance(type, time.hour, time.minute).show(childFragmentManager, TimePickerFragment.TAG)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not once, so the warnings are rebuilt each time the screen
        // returns; the handler gets the notification-permission request as a callback.
        reminderDialogHandler.handle(requireActivity(), binding.warningsContainer) {
            notificationsPermission.launch(POST_NOTIFICATIONS)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the row index needs saving; the rest comes back from the view models.
        outState.putInt(CLICKED_REMINDER_INDEX, clickedReminderIndex)
    }

    private companion object {
        const val CLICKED_REMINDER_INDEX = "clickedReminderIndex"
    }
}
