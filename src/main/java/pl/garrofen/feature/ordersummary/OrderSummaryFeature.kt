package pl.garrofen.feature.ordersummary

import android.content.Context
import android.widget.Button
import javax.inject.Inject
import pl.garrofen.R

/** Flavour-specific parts of the order summary screen. */
interface OrderSummaryFeature {
    val deleteOrderMessage: Int
    fun handleButtonNextInfo(button: Button, context: Context)
    fun isOptionalDepositVisible(): Boolean
    fun addAnotherDietFMButtonVisible(): Boolean
}

/** The "default" flavour: the standard delete question, the button keeps its text, every option shown. */
class DefaultOrderSummaryFeature @Inject constructor() : OrderSummaryFeature {
    override val deleteOrderMessage: Int = R.string.orderSummarydeleteOrderMessage
    override fun handleButtonNextInfo(button: Button, context: Context) = Unit
    override fun isOptionalDepositVisible(): Boolean = true
    override fun addAnotherDietFMButtonVisible(): Boolean = true
}
