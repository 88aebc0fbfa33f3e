/*
 * Carries the buyer's contact and invoice fields across a Parcel. It writes them with writeValues
 * and reads them back in the same order through the shared parcelCreator helper.
 */
package pl.garrofen.feature.common.order

import android.os.Parcel
import android.os.Parcelable
import pl.garrofen.base.ui.data.UiCallingCode

/** The buyer's contact and invoice data entered with a delivery address or a pickup point. */
data class OrderUserData(
    val email: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phoneNumber: String? = null,
    val callingCode: UiCallingCode? = null,
    val companyName: String? = null,
    val nipNumber: String? = null,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * Only the calling code's countryCallingCode string is written; reading rebuilds a
     * UiCallingCode from that string, and a null stays null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) =
        dest.writeValues(email, firstName, lastName, phoneNumber, callingCode?.countryCallingCode, companyName, nipNumber)

    companion object {
        @JvmField
        val CREATOR = parcelCreator {
            OrderUserData(
                it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext<String?>()?.let(::UiCallingCode), it.readNext(), it.readNext()
            )
        }
    }
}
