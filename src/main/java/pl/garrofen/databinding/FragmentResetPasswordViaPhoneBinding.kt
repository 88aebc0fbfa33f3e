/*
 * Wraps the phone-based password reset form: toolbar, calling code spinner, phone input with its
 * TextInputLayout, an error label, the next button and a progress bar. Both inflate overloads
 * produce the root and call bind, which requires a LinearLayout root and resolves each child by id
 * in constructor order.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.R

/** Hand-written view binding of fragment_reset_password_via_phone.xml. */
class FragmentResetPasswordViaPhoneBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val callingCodeSpinner: Spinner,
    val phoneInputLayout: TextInputLayout,
    val phoneInput: EditText,
    val errorText: TextView,
    val nextButton: Button,
    val progress: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentResetPasswordViaPhoneBinding = inflate(inflater, null, false)

        /**
         * Inflation never attaches by itself; the parent, when given, only shapes the layout
         * params, and the explicit addView runs only for a non-null parent with attachToParent
         * true.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentResetPasswordViaPhoneBinding {
            val root = inflater.inflate(R.layout.fragment_reset_password_via_phone, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * phoneInputLayout and phoneInput are separate lookups, so the layout wrapper and its edit
         * field are reached independently; the root cast fails with ClassCastException if the
         * layout root is not a LinearLayout.
         */
        fun bind(view: View): FragmentResetPasswordViaPhoneBinding = FragmentResetPasswordViaPhoneBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.callingCodeSpinner),
            view.findViewById(R.id.phoneInputLayout),
            view.findViewById(R.id.phoneInput),
            view.findViewById(R.id.errorText),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.progress),
        )
    }
}
