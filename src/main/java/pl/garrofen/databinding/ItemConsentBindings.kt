/*
 * Provides three small bindings for the consent list items: a logo, an agreement row and a confirm
 * button. Two of them have no child lookups and only cast the inflated root to its expected widget
 * type. Their inflate functions differ from the other bindings in this package by handing
 * attachToParent straight to LayoutInflater.inflate and binding whatever that call returns.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import pl.garrofen.R

/** Hand-written view binding of item_consent_logo.xml. */
class ItemConsentLogoBinding private constructor(val root: ImageView) {
    companion object {
        /**
         * The flag goes directly to LayoutInflater.inflate, with no separate addView step.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_consent_logo, parent, attachToParent))

        /**
         * The whole item is the ImageView, so the cast throws ClassCastException for any other
         * root type.
         */
        fun bind(view: View) = ItemConsentLogoBinding(view as ImageView)
    }
}

/** Hand-written view binding of item_consent_agreement.xml. */
class ItemConsentAgreementBinding private constructor(val root: View) {
    val agreementCheckBox: CheckBox = root.findViewById(R.id.agreementCheckBox)
    val agreementPoints: TextView = root.findViewById(R.id.agreementPoints)
    val agreementError: TextView = root.findViewById(R.id.agreementError)

    companion object {
        // The same direct pass-through of attachToParent; bind then looks up the checkbox and two
        // labels under the returned view.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_consent_agreement, parent, attachToParent))

        fun bind(view: View) = ItemConsentAgreementBinding(view)
    }
}

/** Hand-written view binding of item_consent_confirm_button.xml. */
class ItemConsentConfirmButtonBinding private constructor(val root: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_consent_confirm_button, parent, attachToParent))

        /**
         * The root is cast to Button, so the layout must consist of a single Button at its top.
         */
        fun bind(view: View) = ItemConsentConfirmButtonBinding(view as Button)
    }
}
