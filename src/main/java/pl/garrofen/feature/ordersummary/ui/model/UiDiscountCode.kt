/*
 * Represents the discount code item of the order summary and makes it Parcelable. discountType and
 * refCodeData each carry a 0/1 presence marker. discount is written as a Serializable that may be
 * null. createFromParcel reads the values in the same order writeToParcel writes them.
 */
package pl.garrofen.feature.ordersummary.ui.model

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import pl.garrofen.feature.ordersummary.network.model.DiscountType

data class UiDiscountCode(
  override val itemId: Long,
  var promoCode: String,
  var discountType: DiscountType? = null,
  var discount: BigDecimal? = null,
  var isPromoCodeSectionVisible: Boolean,
  val refCodeData: UiRefCodeData?
) : UiOrderSummaryItem, Parcelable {
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<UiDiscountCode> = object : Parcelable.Creator<UiDiscountCode> {
      override fun createFromParcel(parcel: Parcel): UiDiscountCode {
        return UiDiscountCode(
          parcel.readLong(),
          parcel.readString()!!,
          if (parcel.readInt() == 0) null else DiscountType.valueOf(parcel.readString()!!),
          parcel.readSerializable() as BigDecimal?,
          parcel.readInt() != 0,
          if (parcel.readInt() == 0) null else UiRefCodeData.CREATOR.createFromParcel(parcel)
        )
      }

      override fun newArray(size: Int): Array<UiDiscountCode?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeLong(itemId)
    dest.writeString(promoCode)
    if (discountType == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // The safe call is needed because discountType is a mutable property, so the compiler cannot
      // smart-cast it after the null check.
      dest.writeString(discountType?.name)
    }
    dest.writeSerializable(discount)
    dest.writeInt(if (isPromoCodeSectionVisible) 1 else 0)
    // refCodeData is a val, so the smart cast below works. The nested data is written only after
    // marker 1.
    if (refCodeData == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      refCodeData.writeToParcel(dest, flags)
    }
  }
}
