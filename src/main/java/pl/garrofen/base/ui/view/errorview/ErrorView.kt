package pl.garrofen.base.ui.view.errorview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.StringRes
import pl.garrofen.databinding.ViewErrorBinding

/** Stands in for content that failed to load or is empty: an icon and a message. */
class ErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val binding = ViewErrorBinding.inflate(LayoutInflater.from(context), this, true)

    fun setMessage(@StringRes message: Int, icon: ErrorViewIcon) {
        binding.errorMessage.setText(message)
        binding.errorIcon.setImageResource(icon.drawable)
    }
}
