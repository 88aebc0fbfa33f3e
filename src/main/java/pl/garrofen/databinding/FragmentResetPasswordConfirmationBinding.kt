/*
 * Exposes the root LinearLayout and the back-to-login button of
 * fragment_reset_password_confirmation, built by inflating the layout and passing the result to
 * bind.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import pl.garrofen.R

/** Hand-written view binding of fragment_reset_password_confirmation.xml. */
class FragmentResetPasswordConfirmationBinding private constructor(
    val root: LinearLayout,
    val backToLoginButton: Button,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentResetPasswordConfirmationBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentResetPasswordConfirmationBinding {
            val root = inflater.inflate(R.layout.fragment_reset_password_confirmation, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Only two lookups: the root is cast to LinearLayout, which throws ClassCastException for
         * any other root type, and the button is found by id.
         */
        fun bind(view: View): FragmentResetPasswordConfirmationBinding = FragmentResetPasswordConfirmationBinding(
            view as LinearLayout,
            view.findViewById(R.id.backToLoginButton),
        )
    }
}
