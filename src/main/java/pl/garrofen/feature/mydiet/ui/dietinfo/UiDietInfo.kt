/*
 * Holds the display data for one ordered diet and makes it Parcelable by hand so it can travel
 * between Android components. The private Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. Lists go as a size followed by each element's own parcel form, enums
 * go by name, and two nullable objects sit behind a 0/1 flag. Any field that is added or reordered
 * must change in both methods together.
 */
package pl.garrofen.feature.mydiet.ui.dietinfo

import android.os.Parcel
import android.os.Parcelable
import pl.garrofen.feature.chooseadiet.ui.model.DeliveryListEntry
import pl.garrofen.feature.common.orders.network.model.list.PaymentState
import pl.garrofen.feature.common.orders.network.model.orderdetails.SubscriptionDetails
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiDayData
import pl.garrofen.feature.selectdeliverymeals.ui.model.DeliveryDayDisplayMode
import pl.garrofen.feature.selectdeliverymeals.ui.model.MenuPeriodTabMode

data class UiDietInfo(
  val orderId: Long,
  val dietId: Long,
  val dietVariantId: Long,
  val dietCaloricVariantId: Long,
  val orderDietId: Long,
  val dietName: String,
  val dietVariant: String,
  val caloric: String,
  val startDateAsString: String,
  val endDateAsString: String,
  val dietImage: String?,
  val caloriesDisplayName: String,
  val dietOwnerName: String,
  val daysData: List<UiDayData>,
  val deliveryDaysData: List<DeliveryListEntry>,
  val dateZone: String,
  val mode: DeliveryDayDisplayMode,
  val tabUiMode: MenuPeriodTabMode,
  val subscriptionDetails: SubscriptionDetails?,
  val paymentState: PaymentState?,
  val menuType: String?,
) : Parcelable {

  /**
   * Each !! assumes the writer stored a non-null string, and any drift in order makes these reads
   * throw or fill the wrong fields; dietImage and menuType are read without !! because writeString
   * accepts null.
   */
  private constructor(parcel: Parcel) : this(
    orderId = parcel.readLong(),
    dietId = parcel.readLong(),
    dietVariantId = parcel.readLong(),
    dietCaloricVariantId = parcel.readLong(),
    orderDietId = parcel.readLong(),
    dietName = parcel.readString()!!,
    dietVariant = parcel.readString()!!,
    caloric = parcel.readString()!!,
    startDateAsString = parcel.readString()!!,
    endDateAsString = parcel.readString()!!,
    dietImage = parcel.readString(),
    caloriesDisplayName = parcel.readString()!!,
    dietOwnerName = parcel.readString()!!,
    daysData = mutableListOf<UiDayData>().apply {
      // The count written before the elements decides how many entries to rebuild; a stored 3
      // means three consecutive createFromParcel calls, each consuming its own bytes.
      val size = parcel.readInt()
      repeat(size) {
        add(UiDayData.CREATOR.createFromParcel(parcel))
      }
    },
    deliveryDaysData = mutableListOf<DeliveryListEntry>().apply {
      val size = parcel.readInt()
      repeat(size) {
        this.add(DeliveryListEntry.CREATOR.createFromParcel(parcel))
      }
    },
    dateZone = parcel.readString()!!,
    mode = DeliveryDayDisplayMode.valueOf(parcel.readString()!!),
    tabUiMode = MenuPeriodTabMode.valueOf(parcel.readString()!!),
    // Nullable values are preceded by a 0/1 presence flag
    subscriptionDetails = if (parcel.readInt() == 0) {
      null
    } else {
      SubscriptionDetails.CREATOR.createFromParcel(parcel)
    },
    paymentState = if (parcel.readInt() == 0) {
      null
    } else {
      PaymentState.valueOf(parcel.readString()!!)
    },
    menuType = parcel.readString(),
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeLong(orderId)
      writeLong(dietId)
      writeLong(dietVariantId)
      writeLong(dietCaloricVariantId)
      writeLong(orderDietId)
      writeString(dietName)
      writeString(dietVariant)
      writeString(caloric)
      writeString(startDateAsString)
      writeString(endDateAsString)
      writeString(dietImage)
      writeString(caloriesDisplayName)
      writeString(dietOwnerName)
      // The size goes first so the constructor knows how many elements follow.
      writeInt(daysData.size)
      daysData.forEach {
        it.writeToParcel(this, flags)
      }
      writeInt(deliveryDaysData.size)
      deliveryDaysData.forEach {
        it.writeToParcel(this, flags)
      }
      writeString(dateZone)
      // Names rather than ordinals are stored, so reordering enum constants keeps stored values
      // readable.
      writeString(mode.name)
      writeString(tabUiMode.name)
      if (subscriptionDetails == null) {
        writeInt(0)
      } else {
        writeInt(1)
        // subscriptionDetails is a val, so the null check smart-casts it and the call needs no !!.
        subscriptionDetails.writeToParcel(this, flags)
      }
      if (paymentState == null) {
        writeInt(0)
      } else {
        writeInt(1)
        writeString(paymentState.name)
      }
      // menuType comes last; a null written here reads back as null.
      writeString(menuType)
    }
  }

  /**
   * Zero means the contents hold no file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<UiDietInfo> {
    override fun createFromParcel(parcel: Parcel): UiDietInfo {
      return UiDietInfo(parcel)
    }

    /**
     * The platform uses this to allocate typed arrays of the requested size.
     */
    override fun newArray(size: Int): Array<UiDietInfo?> {
      return arrayOfNulls(size)
    }
  }
}
