/*
 * Binds fragment_login_password under a LinearLayout root. bind casts the root and finds each
 * child by id, and the inflate overloads only build that root and pass it on.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.R

/** Hand-written view binding of fragment_login_password.xml. */
class FragmentLoginPasswordBinding private constructor(
    val root: LinearLayout,
    val toolbar: CustomToolbar,
    val passwordInput: EditText,
    val loginError: TextView,
    val loginButton: Button,
    val progress: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentLoginPasswordBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginPasswordBinding {
            // The view is not attached during inflation, so inflate returns the layout's own root
            // instead of the parent.
            val root = inflater.inflate(R.layout.fragment_login_password, parent, false)
            if (attachToParent) parent?.addView(root)
            // Both overloads go through bind, so the cast and the lookups run however the binding
            // is made.
            return bind(root)
        }

        /**
         * Each lookup searches below the root for the given id.
         */
        fun bind(view: View): FragmentLoginPasswordBinding = FragmentLoginPasswordBinding(
            view as LinearLayout,
            view.findViewById(R.id.toolbar),
            view.findViewById(R.id.passwordInput),
            view.findViewById(R.id.loginError),
            view.findViewById(R.id.loginButton),
            view.findViewById(R.id.progress),
        )
    }
}
