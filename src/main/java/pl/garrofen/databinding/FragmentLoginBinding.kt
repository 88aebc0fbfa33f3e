/*
 * Binds the views of fragment_login, whose root is a LinearLayout, so screens can use them as
 * typed fields. inflate creates the root, and bind performs the cast and the id lookups.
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
import pl.garrofen.R

/** Hand-written view binding of fragment_login.xml. */
class FragmentLoginBinding private constructor(
    val root: LinearLayout,
    val loginInput: EditText,
    val loginError: TextView,
    val nextButton: Button,
    val progress: ProgressBar,
    val forgotPassword: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentLoginBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginBinding {
            // Passing the parent with attachToRoot false gives the root the parent's layout params
            // without adding it yet.
            val root = inflater.inflate(R.layout.fragment_login, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The LinearLayout cast fails with ClassCastException for any other root class.
         */
        fun bind(view: View): FragmentLoginBinding = FragmentLoginBinding(
            view as LinearLayout,
            view.findViewById(R.id.loginInput),
            view.findViewById(R.id.loginError),
            view.findViewById(R.id.nextButton),
            view.findViewById(R.id.progress),
            view.findViewById(R.id.forgotPassword),
        )
    }
}
