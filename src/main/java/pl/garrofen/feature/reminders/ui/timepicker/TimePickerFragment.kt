/*
 * A dialog fragment that opens the platform TimePickerDialog at a given hour and minute and
 * reports the chosen time, tagged with its TimePickerType, to the activity-scoped bound view
 * model. Type, hour and minute travel in the arguments Bundle built by newInstance, so they
 * survive recreation of the dialog.
 */
package pl.garrofen.feature.reminders.ui.timepicker

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import dagger.hilt.android.AndroidEntryPoint
import java.time.LocalTime
import javax.inject.Inject
import pl.garrofen.feature.reminders.ui.RemindersActivityBoundViewModel

/** Picks a reminder time and hands it to the activity's RemindersActivityBoundViewModel. */
@AndroidEntryPoint(DialogFragment::class)
class TimePickerFragment : Hilt_TimePickerFragment() {

    @Inject
    lateinit var boundViewModel: RemindersActivityBoundViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Enums are Serializable, which is how bundleOf stored the type.
        val type = args.getSerializable(TYPE) as TimePickerType
        // The last argument follows the device's 12/24-hour setting; the chosen time is always
        // passed on as a 24-hour LocalTime.
        return TimePickerDialog(
            requireContext(),
            { _, hour, minute -> boundViewModel.setPickedTime(LocalTime.of(hour, minute), type) },
            args.getInt(HOUR),
            args.getInt(MINUTE),
            DateFormat.is24HourFormat(requireContext())
        )
    }

    companion object {
        const val TAG = "TimePickerFragment"
        private const val TYPE = "type"
        private const val HOUR = "hour"
        private const val MINUTE = "minute"

        /**
         * Arguments rather than constructor parameters, because the system recreates fragments
         * through the no-argument constructor.
         */
        fun newInstance(type: TimePickerType, hour: Int, minute: Int) = TimePickerFragment().apply {
            arguments = bundleOf(TYPE to type, HOUR to hour, MINUTE to minute)
        }
    }
}
