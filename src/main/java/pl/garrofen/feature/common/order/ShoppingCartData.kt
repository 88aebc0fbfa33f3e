/*
 * Moves a cart diet through a Parcel with the shared helpers. writeToParcel passes all 53
 * properties to writeValues, where Parcel.writeValue boxes and tags each one, and CREATOR reads 53
 * values back into the constructor in declaration order. Strings, numbers and booleans go as
 * themselves, and lists are written element by element. BigDecimal and the enums go as
 * Serializable, and addressData goes as a Parcelable. Every element type in the lists must itself
 * be one that writeValue accepts.
 */
package pl.garrofen.feature.common.order

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import pl.garrofen.base.ui.adapter.delegates.addition.UiAddition
import pl.garrofen.feature.choosecaloric.network.model.PricingModel
import pl.garrofen.feature.selectdeliverymeals.ui.model.DeliveryDayDisplayMode
import pl.garrofen.feature.userdata.ui.model.UiDietOwner

/**
 * One diet in the order being placed: the diet and its variant, the ordered days and prices, the
 * deposits, additions and meals chosen for it and whom it is for.
 */
data class ShoppingCartData(
    val itemId: Long = 0L,
    val orderDietId: Long,
    val dietId: Long,
    val dietVariantId: Long,
    val dietCaloricVariantId: Long,
    val dietName: String = "",
    val dietVariantName: String = "",
    val dietDescription: String? = null,
    val dietImage: String? = null,
    val calories: Int = 0,
    val caloriesDisplayName: String = "",
    val menuType: String = "",
    val mealsSelectionEnabled: Boolean = false,
    val orderPeriodId: Long? = null,
    val orderPeriodName: String? = null,
    val testOrderPeriodsIds: List<Long>? = null,
    val stringCalendarDays: List<String> = emptyList(),
    val numberOfDays: Long = 0L,
    val dietPrice: BigDecimal = BigDecimal.ZERO,
    val priceInRange: BigDecimal = BigDecimal.ZERO,
    val discountPrice: BigDecimal = BigDecimal.ZERO,
    val totalPrice: BigDecimal = BigDecimal.ZERO,
    val pricePerDayWithoutDiscounts: BigDecimal? = null,
    val packageSize: Int? = null,
    val pricePerPackage: BigDecimal? = null,
    val userDiscount: BigDecimal? = null,
    val userDiscountAmount: BigDecimal? = null,
    var selectedDietRefundableDepositsIds: List<Long> = emptyList(),
    var selectedOrderRefundableDepositsIds: List<Long> = emptyList(),
    var dietOwner: UiDietOwner? = null,
    var additions: List<UiAddition> = emptyList(),
    val pricingModel: PricingModel = PricingModel.PER_DAY,
    val dietVariantMeals: List<DietVariantMeal> = emptyList(),
    val selectedMeals: List<SelectedMeal> = emptyList(),
    val alaCarteSelectedMeals: List<AlaCarteSelectedMeal> = emptyList(),
    val alaCarteSelectedAdditions: List<AlaCarteSelectedAddition> = emptyList(),
    val deliveryDayData: String? = null,
    val deliveryDayDisplayMode: DeliveryDayDisplayMode = DeliveryDayDisplayMode.DAY,
    val dietCaloricVariantTag: String = "",
    val dietCategory: String = "",
    val startDeliveryDays: Int = 0,
    val discount: BigDecimal = BigDecimal.ZERO,
    val selectedDietDiscount: BigDecimal? = null,
    val selectedDistrictId: Long = 0L,
    val menuSelectionEnabled: Boolean = false,
    val userAddressId: Long = 0L,
    val addressData: SelectedDeliveryAddressData? = null,
    val selectedOrderPeriodIds: List<Long> = emptyList(),
    val excludedDietVariantMealIds: List<Long> = emptyList(),
    val excludedDatesFromAdditions: List<String> = emptyList(),
    val businessPrice: BigDecimal = BigDecimal.ZERO,
    val oneTimeAdditionsPrice: BigDecimal = BigDecimal.ZERO,
    val oneTimeProductsPrice: BigDecimal = BigDecimal.ZERO,
) : Parcelable {
    override fun describeContents() = 0

    // A round trip keeps each value: a dietPrice of 45.00 is serialized with its scale and comes
    // back equal to 45.00, and an empty additions list comes back empty. Nulls, as for
    // orderPeriodId or addressData, are written as null markers and read back as null. The var
    // fields are written with whatever they hold at this moment. Changing one in place later does
    // not reach a parcel already written, nor does it make a StateFlow holding the cart emit.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        itemId, orderDietId, dietId, dietVariantId, dietCaloricVariantId, dietName, dietVariantName,
        dietDescription, dietImage, calories, caloriesDisplayName, menuType, mealsSelectionEnabled,
        orderPeriodId, orderPeriodName, testOrderPeriodsIds, stringCalendarDays, numberOfDays, dietPrice,
        priceInRange, discountPrice, totalPrice, pricePerDayWithoutDiscounts, packageSize, pricePerPackage,
        userDiscount, userDiscountAmount, selectedDietRefundableDepositsIds, selectedOrderRefundableDepositsIds,
        dietOwner, additions, pricingModel, dietVariantMeals, selectedMeals, alaCarteSelectedMeals,
        alaCarteSelectedAdditions, deliveryDayData, deliveryDayDisplayMode, dietCaloricVariantTag,
        dietCategory, startDeliveryDays, discount, selectedDietDiscount, selectedDistrictId,
        menuSelectionEnabled, userAddressId, addressData, selectedOrderPeriodIds,
        excludedDietVariantMealIds, excludedDatesFromAdditions, businessPrice, oneTimeAdditionsPrice,
        oneTimeProductsPrice
    )

    companion object {
        // @JvmField makes CREATOR the static field that Android's Parcelable lookup needs.
        @JvmField
        val CREATOR = parcelCreator {
            // Every one of the 53 arguments is read, so the constructor defaults never apply here.
            // Each readNext takes its type from the parameter it fills, so this list and
            // writeToParcel must change together. A field inserted in only one of them shifts
            // every later value. Swapping dietName and dietVariantName in one list alone would
            // silently swap the two names.
            ShoppingCartData(
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext(),
                it.readNext(), it.readNext(), it.readNext(), it.readNext(), it.readNext()
            )
        }
    }
}
