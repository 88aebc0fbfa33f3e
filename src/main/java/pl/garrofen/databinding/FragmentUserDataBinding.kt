/*
 * Maps fragment_user_data to typed fields: personal data edit fields, an invoice data form with
 * its own inputs, a save button and a progress bar, all under a ScrollView root. Inflation hands
 * the root to bind, which performs each findViewById once and stores the results.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import pl.garrofen.R

/** Hand-written view binding of fragment_user_data.xml. */
class FragmentUserDataBinding private constructor(
    val root: ScrollView,
    val firstNameInput: EditText,
    val lastNameInput: EditText,
    val emailInput: EditText,
    val phoneInput: EditText,
    val invoiceDataForm: LinearLayout,
    val companyNameInput: EditText,
    val nipNumberInput: EditText,
    val cityInput: EditText,
    val postCodeInput: EditText,
    val addressInput: EditText,
    val saveButton: Button,
    val progressBar: ProgressBar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FragmentUserDataBinding = inflate(inflater, null, false)

        /**
         * The parent is used only for layout params during inflation; adding to it is a separate
         * step taken only when attachToParent is true and parent is non-null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentUserDataBinding {
            val root = inflater.inflate(R.layout.fragment_user_data, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Unlike the order summary form, every input here is bound as a plain EditText, not a
         * TextInputLayout; invoiceDataForm is the LinearLayout that contains the invoice inputs. A
         * non-ScrollView root makes the cast throw.
         */
        fun bind(view: View): FragmentUserDataBinding = FragmentUserDataBinding(
            view as ScrollView,
            view.findViewById(R.id.firstNameInput),
            view.findViewById(R.id.lastNameInput),
            view.findViewById(R.id.emailInput),
            view.findViewById(R.id.phoneInput),
            view.findViewById(R.id.invoiceDataForm),
            view.findViewById(R.id.companyNameInput),
            view.findViewById(R.id.nipNumberInput),
            view.findViewById(R.id.cityInput),
            view.findViewById(R.id.postCodeInput),
            view.findViewById(R.id.addressInput),
            view.findViewById(R.id.saveButton),
            view.findViewById(R.id.progressBar),
        )
    }
}
