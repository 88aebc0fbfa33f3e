/*
 * Bundles everything the order summary screen needs into one Parcelable, so it can be passed as a
 * single argument. writeToParcel writes the fields in a fixed order, and createFromParcel reads
 * them back in exactly that order. Each list of nested Parcelables is preceded by its size, and
 * each nullable object is preceded by a 0/1 presence marker. Adding or reordering a field means
 * changing both methods in step.
 */
package pl.garrofen.feature.ordersummary.ui.model

import android.os.Parcel
import android.os.Parcelable
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.feature.chooseadeliveryaddress.ui.model.DeliveryMethod
import pl.garrofen.feature.common.order.SelectedDeliveryAddressData
import pl.garrofen.feature.common.order.ShoppingCartData
import pl.garrofen.feature.selectpickuppoint.ui.model.UiPickupPoint

data class OrderSummaryFragmentArgs(
  val testOrder: Boolean,
  val additions: List<UiAddition>,
  val selectedDaysAsString: List<String>,
  val selectedDeliveryAddressData: SelectedDeliveryAddressData?,
  val shoppingCart: List<ShoppingCartData>,
  val deliveryMethod: DeliveryMethod,
  val pickupPoint: UiPickupPoint?
) : Parcelable {
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<OrderSummaryFragmentArgs> = object : Parcelable.Creator<OrderSummaryFragmentArgs> {
      override fun createFromParcel(parcel: Parcel): OrderSummaryFragmentArgs {
        // The flag is stored as an int, and any nonzero value reads back as true.
        val testOrder: Boolean = parcel.readInt() != 0
        val additionsSize = parcel.readInt()
        // Rebuilds the list from the size read just before it. For example, a size of 2 reads two
        // UiAddition records one after another.
        val additions: List<UiAddition> = List(additionsSize) { UiAddition.CREATOR.createFromParcel(parcel) }
        val selectedDaysAsString: List<String> = parcel.createStringArrayList()!!
        // A marker of 0 means null, and nothing more is read for this field. Otherwise the address
        // object follows straight after the marker.
        val selectedDeliveryAddressData: SelectedDeliveryAddressData? = if (parcel.readInt() == 0) null else SelectedDeliveryAddressData.CREATOR.createFromParcel(parcel)
        val shoppingCartSize = parcel.readInt()
        val shoppingCart: List<ShoppingCartData> = List(shoppingCartSize) { ShoppingCartData.CREATOR.createFromParcel(parcel) }
        // The enum travels by constant name, and valueOf throws if the name matches no
        // DeliveryMethod constant.
        val deliveryMethod: DeliveryMethod = DeliveryMethod.valueOf(parcel.readString()!!)
        val pickupPoint: UiPickupPoint? = if (parcel.readInt() == 0) null else UiPickupPoint.CREATOR.createFromParcel(parcel)
        return OrderSummaryFragmentArgs(
          testOrder,
          additions,
          selectedDaysAsString,
          selectedDeliveryAddressData,
          shoppingCart,
          deliveryMethod,
          pickupPoint
        )
      }

      override fun newArray(size: Int): Array<OrderSummaryFragmentArgs?> {
        return arrayOfNulls(size)
      }
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Each write here must match a read in createFromParcel at the same position.
    dest.writeInt(if (testOrder) 1 else 0)
    dest.writeInt(additions.size)
    additions.forEach { it.writeToParcel(dest, flags) }
    dest.writeStringList(selectedDaysAsString)
    if (selectedDeliveryAddressData == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      selectedDeliveryAddressData.writeToParcel(dest, flags)
    }
    // The size is written before the items so the reader knows how many ShoppingCartData records
    // to consume.
    dest.writeInt(shoppingCart.size)
    shoppingCart.forEach { it.writeToParcel(dest, flags) }
    dest.writeString(deliveryMethod.name)
    // The presence marker lets the reader skip the pickup point entirely when it is null.
    if (pickupPoint == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      pickupPoint.writeToParcel(dest, flags)
    }
  }
}
