package pl.garrofen.feature.resetpassword.ui.utils

import javax.inject.Inject
import pl.garrofen.feature.resetpassword.ui.model.UiUserCatering

class ResetPasswordNextStepResolver @Inject constructor() {
    /**
     * The account in the app's own catering ([cateringCode]) gets the link when the phone has one;
     * otherwise a single account gets it, several are listed to choose from, and none leaves
     * nothing to send but the confirmation.
     */
    fun resolve(
        userCaterings: List<UiUserCatering>,
        cateringCode: String?,
        onSendSms: (Long) -> Unit,
        onShowCateringList: (List<UiUserCatering>) -> Unit,
        onConfirmation: () -> Unit
    ) {
        val own = cateringCode?.let { code -> userCaterings.firstOrNull { it.code == code } }
        when {
            own != null -> onSendSms(own.userId)
            userCaterings.size == 1 -> onSendSms(userCaterings.single().userId)
            userCaterings.size > 1 -> onShowCateringList(userCaterings)
            else -> onConfirmation()
        }
    }
}
