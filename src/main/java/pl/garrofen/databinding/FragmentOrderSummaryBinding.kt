/*
 * Wraps fragment_order_summary and its send-order block in typed view references. Both inflate
 * overloads end in bind, whose private constructor resolves every child by id in property order.
 * The send-order part is not looked up view by view here: its container is found by id and handed
 * to LayoutSendOrderBinding.bind, so the summary binding owns a nested binding that shares the
 * same tree. Callers that already hold an inflated view can skip inflation and call bind directly.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputLayout
import pl.garrofen.R
import pl.garrofen.base.ui.view.CustomToolbar
import pl.garrofen.base.ui.view.errorview.ErrorView
import pl.garrofen.base.ui.view.webview.ProgressWebView

/** Hand-written view binding of fragment_order_summary.xml. */
class FragmentOrderSummaryBinding private constructor(val root: View) {
    /**
     * Each property initializer runs once during construction in declaration order, so every id
     * must exist under root when bind is called; a later lookup never happens.
     */
    val toolbar: CustomToolbar = root.findViewById(R.id.toolbar)
    val progressBar: ProgressBar = root.findViewById(R.id.progressBar)
    val progressBarOverlay: View = root.findViewById(R.id.progressBarOverlay)
    val scrollView: ScrollView = root.findViewById(R.id.scrollView)
    val recyclerview: RecyclerView = root.findViewById(R.id.recyclerview)
    val consentsRecyclerView: RecyclerView = root.findViewById(R.id.consentsRecyclerView)
    val errorView: ErrorView = root.findViewById(R.id.errorView)
    val invoiceDataContainer: View = root.findViewById(R.id.invoiceDataContainer)
    val userAccountContainer: View = root.findViewById(R.id.userAccountContainer)
    val companyNameInput: TextInputLayout = root.findViewById(R.id.companyNameInput)
    val nipNumberInput: TextInputLayout = root.findViewById(R.id.nipNumberInput)
    /**
     * Kept apart from the TextInputLayout fields so the edit field itself can be reached without
     * going through its layout.
     */
    val nipNumberEditText: EditText = root.findViewById(R.id.nipNumberEditText)
    val cityInput: TextInputLayout = root.findViewById(R.id.cityInput)
    val postCodeInput: TextInputLayout = root.findViewById(R.id.postCodeInput)
    val addressInput: TextInputLayout = root.findViewById(R.id.addressInput)
    val passwordInput: TextInputLayout = root.findViewById(R.id.passwordInput)
    val repeatPasswordInput: TextInputLayout = root.findViewById(R.id.repeatPasswordInput)
    val addEmailLayout: TextInputLayout = root.findViewById(R.id.addEmailLayout)
    val copyInvoiceDataButton: View = root.findViewById(R.id.copyInvoiceDataButton)
    val copyDataButtonIcon: ImageView = root.findViewById(R.id.copyDataButtonIcon)
    val copyDataButtonTitle: TextView = root.findViewById(R.id.copyDataButtonTitle)
    val createAccountCheckBox: CheckBox = root.findViewById(R.id.createAccountCheckBox)
    /**
     * Both info fields are ProgressWebView instances from the base UI package rather than plain
     * text views.
     */
    val passwordInfo: ProgressWebView = root.findViewById(R.id.passwordInfo)
    val paymentMethodsInfo: ProgressWebView = root.findViewById(R.id.paymentMethodsInfo)
    val marketingLoyaltyPointsLayout: View = root.findViewById(R.id.marketingLoyaltyPointsLayout)
    val marketingLoyaltyPointsText: TextView = root.findViewById(R.id.marketingLoyaltyPointsText)
    val marketingLoyaltyPointsIcon: ImageView = root.findViewById(R.id.marketingLoyaltyPointsIcon)
    val onlinePayment: View = root.findViewById(R.id.onlinePayment)
    val cashPayment: View = root.findViewById(R.id.cashPayment)
    val bankTransferPayment: View = root.findViewById(R.id.bankTransferPayment)
    /**
     * The three card fields sit alongside the three payment container views above, giving separate
     * handles for each payment option's card and its container.
     */
    val onlinePaymentCard: MaterialCardView = root.findViewById(R.id.onlinePaymentCard)
    val cashCard: MaterialCardView = root.findViewById(R.id.cashCard)
    val bankTransferCard: MaterialCardView = root.findViewById(R.id.bankTransferCard)
    val paymentOperatorLogo: ImageView = root.findViewById(R.id.paymentOperatorLogo)
    val paymentOptionView: View = root.findViewById(R.id.paymentOptionView)
    val spinner: Spinner = root.findViewById(R.id.spinner)
    val spinnerHeader: TextView = root.findViewById(R.id.spinnerHeader)
    val icOpenSpinnerImage: ImageView = root.findViewById(R.id.icOpenSpinnerImage)
    /**
     * The container found by this id becomes the root of the nested binding, and its children are
     * resolved relative to it, not to the summary root.
     */
    val sendOrderLayout: LayoutSendOrderBinding = LayoutSendOrderBinding.bind(root.findViewById(R.id.sendOrderLayout))

    companion object {
        // Single-argument form with no parent: the root gets no parent-derived layout params and
        // is not attached.
        fun inflate(inflater: LayoutInflater): FragmentOrderSummaryBinding = inflate(inflater, null, false)

        // Inflates without attaching so that a non-null parent only supplies layout params, then
        // adds the root by hand when asked; with a null parent nothing is added even if
        // attachToParent is true.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentOrderSummaryBinding {
            val root = inflater.inflate(R.layout.fragment_order_summary, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        // The only route to the private constructor; no cast is made on the root, so any view type
        // is accepted as long as it holds the expected ids.
        fun bind(view: View) = FragmentOrderSummaryBinding(view)
    }
}

/** Hand-written view binding of layout_send_order.xml. */
class LayoutSendOrderBinding private constructor(val root: View) {
    /**
     * Lookups are scoped to this binding's root, which is the view found under sendOrderLayout in
     * the summary binding.
     */
    val orderPriceHeader: TextView = root.findViewById(R.id.orderPriceHeader)
    val loyaltyPoints: TextView = root.findViewById(R.id.loyaltyPoints)
    val loyaltyPointsIcon: ImageView = root.findViewById(R.id.loyaltyPointsIcon)
    val discountedPrice: TextView = root.findViewById(R.id.discountedPrice)
    val oldTotalPrice: TextView = root.findViewById(R.id.oldTotalPrice)
    val buttonSendOrder: Button = root.findViewById(R.id.buttonSendOrder)

    companion object {
        // Offers bind only, so this binding can wrap an existing view but never inflates
        // layout_send_order itself.
        fun bind(view: View) = LayoutSendOrderBinding(view)
    }
}
