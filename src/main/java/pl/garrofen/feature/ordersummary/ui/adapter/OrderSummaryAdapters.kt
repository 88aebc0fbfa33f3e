package pl.garrofen.feature.ordersummary.ui.adapter

import android.content.Context
import android.widget.ArrayAdapter
import androidx.recyclerview.widget.DefaultItemAnimator
import pl.garrofen.feature.ordersummary.ui.model.UiOnlinePaymentOption

/** Rows changed in place are redrawn without the change cross-fade. */
class NoChangeAnimationItemAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}

/** The Stripe spinner: one row per saved card or card option, by its name. */
class SpinnerOnlinePaymentOptionsAdapter(context: Context, options: List<UiOnlinePaymentOption>) :
    ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, options.map { it.paymentMethodName.get(context) }) {
    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }
}
