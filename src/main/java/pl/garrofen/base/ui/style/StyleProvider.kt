/*
 * Holds the catering's colours as mutable singleton state and applies them to views on demand.
 * Each style call reads mainColor when it runs, so views styled before a colour change keep the
 * old colour until they are styled again.
 */
package pl.garrofen.base.ui.style

import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.CompoundButtonCompat
import com.google.android.material.textfield.TextInputLayout
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import pl.garrofen.R
import pl.garrofen.base.ui.view.CardRowButton
import pl.garrofen.base.ui.view.CustomToolbar

/**
 * Colours views with the catering's colours: mainColor (the app colour until the user panel sets
 * the catering's) and, for text on mainColor, overrideForegroundColor (white when unset).
 */
@Singleton
class StyleProvider @Inject constructor(@ApplicationContext context: Context) {

    var mainColor: Int = ContextCompat.getColor(context, R.color.appMainColor)

    var overrideForegroundColor: Int? = null

    /** Background of notes and disclaimers: a light shade of mainColor. */
    val disclaimerColor: Int get() = ColorUtils.setAlphaComponent(mainColor, DISCLAIMER_ALPHA)

    val disabledViewTextColor: Int = ContextCompat.getColor(context, R.color.disabledViewTextColor)

    fun styleToolbar(toolbar: CustomToolbar) = with(toolbar.binding) {
        leftActionIcon.setColorFilter(mainColor)
        rightActionIcon.setColorFilter(mainColor)
        toolbarTitle.setTextColor(mainColor)
    }

    @JvmName("styleToolbarExtension")
    fun CustomToolbar.styleToolbar() = styleToolbar(this)

    fun styleProgressBar(progressBar: ProgressBar) {
        progressBar.indeterminateTintList = ColorStateList.valueOf(mainColor)
    }

    @JvmName("styleProgressBarExtension")
    fun ProgressBar.styleProgressBar() = styleProgressBar(this)

    fun styleDrawableWithMainColor(imageView: ImageView) = imageView.setColorFilter(mainColor)

    fun styleTextViewWithMainColor(textView: TextView) = textView.setTextColor(mainColor)

    /**
     * stateColors(state_checked) gives a checked box mainColor and an unchecked one
     * disabledViewTextColor.
     */
    fun styleCheckBox(checkBox: CheckBox) =
        CompoundButtonCompat.setButtonTintList(checkBox, stateColors(android.R.attr.state_checked))

    fun styleTextInputLayout(textInputLayout: TextInputLayout) {
        textInputLayout.boxStrokeColor = mainColor
        textInputLayout.hintTextColor = ColorStateList.valueOf(mainColor)
    }

    fun styleButtonColorState(button: Button) {
        button.backgroundTintList = stateColors(android.R.attr.state_enabled)
        // The text colour is not tied to state, so a disabled button keeps overrideForegroundColor
        // or white over its disabled tint.
        button.setTextColor(overrideForegroundColor ?: Color.WHITE)
    }

    /**
     * The ?. skips buttons the dialog lacks or has not yet created, so calling this before show()
     * colours nothing.
     */
    fun styleAlertDialog(dialog: AlertDialog) =
        listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)
            .forEach { dialog.getButton(it)?.setTextColor(mainColor) }

    fun styleCardRowButton(cardRowButton: CardRowButton) = with(cardRowButton.binding) {
        icon.setColorFilter(mainColor)
        arrow.setColorFilter(mainColor)
    }

    /** mainColor in the given state, the disabled colour otherwise. */
    private fun stateColors(state: Int) = ColorStateList(
        arrayOf(intArrayOf(state), intArrayOf()),
        intArrayOf(mainColor, disabledViewTextColor)
    )

    private companion object {
        // As an alpha, 0x26 is 38 of 255, about 15% opacity, replacing whatever alpha mainColor
        // had.
        const val DISCLAIMER_ALPHA = 0x26
    }
}
