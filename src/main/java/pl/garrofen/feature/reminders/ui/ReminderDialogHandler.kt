/*
 * Decides which reminder-permission hints the reminders screen shows. handle runs the auto-start
 * check and then the exact-alarm check, and both write the same container's visibility and click
 * listener. On API 33 and above, the exact-alarm branch sets the final state in every path. Each
 * dialog opens automatically once, tracked by AppPreferences flags set as it is shown, and the
 * container stays as the way to reopen it. OK sends the user to the exact-alarm system setting or
 * to AutoStartPermissionHelper's flow.
 */
package pl.garrofen.feature.reminders.ui

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.judemanutd.autostarter.AutoStartPermissionHelper
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.base.ui.style.StyleProvider
import pl.garrofen.feature.reminders.model.ReminderDialogContext
import pl.garrofen.feature.reminders.model.ReminderDialogContext.AUTO_START_PERMISSION
import pl.garrofen.feature.reminders.model.ReminderDialogContext.EXACT_ALARM
import pl.garrofen.feature.sharedpreferences.AppPreferences

class ReminderDialogHandler @Inject constructor(
    private val appPreferences: AppPreferences,
    private val styleProvider: StyleProvider
) {
    /**
     * A getter, so every use asks the library for its singleton.
     */
    val helper: AutoStartPermissionHelper
        get() = AutoStartPermissionHelper.getInstance()

    /**
     * Evaluated once per instance; TIRAMISU is API 33.
     */
    private val isVersionCodeTiramisu: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun handle(activity: ComponentActivity, container: LinearLayout, requestPermissions: () -> Unit) {
        handleAutoStartPermission(activity, container)
        handleExactAlarmPermission(activity, container, requestPermissions)
    }

    private fun handleAutoStartPermission(activity: ComponentActivity, container: LinearLayout) {
        // Returns early on devices the helper reports as unsupported, leaving the container
        // untouched by this step.
        if (!helper.isAutoStartPermissionAvailable(activity)) return

        container.visibility = View.VISIBLE
        container.setOnClickListener {
            showDialog(activity, AUTO_START_PERMISSION)
        }

        if (!appPreferences.bgPermissionDialogShowed) {
            showDialog(activity, AUTO_START_PERMISSION)
        }
    }

    private fun handleExactAlarmPermission(activity: ComponentActivity, container: LinearLayout, requestPermissions: () -> Unit) {

        // Below API 33 nothing happens here, so the container keeps whatever the auto-start step
        // set.
        if (isVersionCodeTiramisu) {
            // Without notification permission, tapping the container clears the shown flag before
            // requesting. A later handle call can then open the exact-alarm dialog again.
            if (ContextCompat.checkSelfPermission(activity, POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            ) {
                val alarmManager = ContextCompat.getSystemService(activity, AlarmManager::class.java)

                // A null AlarmManager makes this comparison false, so it is treated like
                // permission granted and the container is hidden.
                if (alarmManager?.canScheduleExactAlarms() == false) {
                    if (!appPreferences.exactAlarmPermissionShowed) {
                        showDialog(activity, EXACT_ALARM)
                    }

                    container.visibility = View.VISIBLE
                    container.setOnClickListener {
                        showDialog(activity, EXACT_ALARM)
                    }
                } else {
                    container.visibility = View.GONE
                }
            } else {
                container.visibility = View.VISIBLE
                container.setOnClickListener {
                    appPreferences.exactAlarmPermissionShowed = false
                    requestPermissions()
                }
            }
        }
    }

    private fun showDialog(activity: ComponentActivity, reminderDialogContext: ReminderDialogContext) {
        // The shown flags are set when the dialog opens, so cancelling it also counts as shown.
        val dialogMessage = when (reminderDialogContext) {
            EXACT_ALARM -> {
                appPreferences.exactAlarmPermissionShowed = true
                activity.getString(R.string.notificationexactAlarmMessage)
            }
            AUTO_START_PERMISSION -> {
                appPreferences.bgPermissionDialogShowed = true
                activity.getString(R.string.notificationbackgroundRestrictedMessage)
            }
        }

        val dialog = MaterialAlertDialogBuilder(activity).setTitle(android.R.string.dialog_alert_title)
            .setMessage(dialogMessage)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                when (reminderDialogContext) {
                    EXACT_ALARM -> {
                        // ACTION_REQUEST_SCHEDULE_EXACT_ALARM is a Settings action from API 31,
                        // and it is only reached here on 33 and above.
                        if (isVersionCodeTiramisu) {
                            val intent = Intent()
                            intent.action = Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                            activity.startActivity(intent)
                        }
                    }
                    AUTO_START_PERMISSION -> {
                        helper.getAutoStartPermission(
                            activity
                        )
                    }
                }
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> }
            .show()

        // Styling is applied to the dialog after show returns it.
        styleProvider.styleAlertDialog(dialog)
    }
}
