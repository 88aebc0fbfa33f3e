package pl.garrofen.base.ui.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import pl.garrofen.R

/** The app's simple dialogs, with buttons in the given colour. */
object AppDialog {

    /** Asks to confirm: OK runs onConfirm, Cancel just closes. */
    fun makeDialog(context: Context, title: String, message: String, color: Int, onConfirm: () -> Unit) =
        builder(context, title, message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .setNegativeButton(android.R.string.cancel, null)
            .showIn(color)

    /** Informs: one button that closes the dialog. */
    fun closeOnlyPopup(context: Context, title: String, message: String, color: Int) =
        builder(context, title, message)
            .setPositiveButton(R.string.dialogclose, null)
            .showIn(color)

    /** Informs and goes on: the only way out is OK, which runs onConfirm. */
    fun makeConfirmationDialog(context: Context, title: String, message: String, color: Int, onConfirm: () -> Unit) =
        builder(context, title, message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
            .showIn(color)

    private fun builder(context: Context, title: String, message: String) =
        MaterialAlertDialogBuilder(context).setTitle(title).setMessage(message)

    private fun MaterialAlertDialogBuilder.showIn(color: Int): AlertDialog = show().apply {
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
            .forEach { getButton(it)?.setTextColor(color) }
    }
}
