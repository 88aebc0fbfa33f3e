/*
 * Builds the order summary's price-details bottom sheet in code, with no layout file: a padded
 * vertical LinearLayout gets one TextView per line, from the heading down to the earned points.
 * The values come from the bottomSheetData that OrderSummaryStore holds at the moment the view is
 * created. They are read once, so a later change in the store does not redraw a sheet that is
 * already open. Every amount is formatted through formatCurrency with AppPreferences.
 * showNewInstance is how callers open the sheet, under a fixed fragment tag.
 */
package pl.garrofen.feature.ordersummary.ui.bottomsheet

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import javax.inject.Inject
import pl.garrofen.R
import pl.garrofen.feature.ordersummary.OrderSummaryStore
import pl.garrofen.feature.sharedpreferences.AppPreferences
import pl.garrofen.utils.formatCurrency

/** The price details of the order summary, from the data the summary put in OrderSummaryStore. */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class OrderSummaryBottomSheetFragment : Hilt_OrderSummaryBottomSheetFragment() {

    @Inject
    lateinit var orderSummaryStore: OrderSummaryStore

    @Inject
    lateinit var appPreferences: AppPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // Converts 16 dp to pixels for the screen density, e.g. 16 × 2.0 = 32 px; toInt truncates
        // a fractional result such as 16 × 1.33 = 21.28 to 21.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val lines = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        fun line(text: CharSequence) = lines.addView(TextView(context).apply { this.text = text })
        fun price(value: BigDecimal) = value.formatCurrency(appPreferences)

        line(getString(R.string.ordersummaryPriceDetails))
        // With no bottom sheet data the sheet shows only the heading; the early return still hands
        // back the layout, so the view is never empty.
        val data = orderSummaryStore.storeState.value.bottomSheetData ?: return lines
        line(getString(R.string.ordersummaryDietsAndAdditions, price(data.totalDiscountWithDepositsPrice)))
        line(getString(R.string.ordersummaryDeliveryCost, price(data.deliveryCost)))
        // The deposits line appears only for a sum above zero; a zero or negative sum hides it.
        if (data.depositPriceSum.signum() > 0) line(getString(R.string.ordersummaryDeposits, price(data.depositPriceSum)))
        // Gives up to two discount lines, the user discount first and then the agreements
        // discount; each one is dropped when its item is null, its value is null, or the value is
        // not positive.
        listOfNotNull(data.userDiscount?.userDiscountValue, data.agreementsDiscount?.userDiscountAmountValue)
            .filter { it.signum() > 0 }
            .forEach { line(getString(R.string.ordersummaryDiscount, price(it))) }
        // Shown only when the promo code is not empty; a code made only of spaces still passes
        // this check.
        data.discountCode?.takeIf { it.promoCode.isNotEmpty() }?.let { line("${getString(R.string.ordersummaryPromoCode)}: ${it.promoCode}") }
        // The referral code reuses the promo code label but is skipped when blank, so a code of
        // only spaces is hidden here.
        data.refCodeData?.refCode?.takeIf { it.isNotBlank() }?.let { line("${getString(R.string.ordersummaryPromoCode)}: $it") }
        data.totalBaseWithoutDiscountWithDepositsPrice?.let {
            val text = getString(R.string.ordersummaryBeforeDiscount, price(it))
            // The strikethrough covers the whole text, from 0 to its length, so the label and the
            // pre-discount price are both crossed out.
            line(SpannableString(text).apply { setSpan(StrikethroughSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) })
        }
        line(getString(R.string.ordersummaryTotal, price(data.orderTotalPrice)))
        // The earned points line is left out when the order earns zero or fewer points.
        if (data.earnedPoints > 0) line(getString(R.string.ordersummaryEarnedPoints, data.earnedPoints))
        return lines
    }

    companion object {
        private const val TAG = "OrderSummaryBottomSheetFragment_TAG"

        fun showNewInstance(fragmentManager: FragmentManager) = OrderSummaryBottomSheetFragment().show(fragmentManager, TAG)
    }
}
