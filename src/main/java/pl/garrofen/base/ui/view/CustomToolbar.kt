package pl.garrofen.base.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import pl.garrofen.databinding.ViewCustomToolbarBinding

/**
 * The screens' toolbar: a title (android:title in the layout, or setToolbarTitle), a left action
 * (back) and a right action (close). Each action icon shows once it has a click handler.
 */
class CustomToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    internal val binding = ViewCustomToolbarBinding.inflate(LayoutInflater.from(context), this, true)

    val leftActionIcon: ImageView get() = binding.leftActionIcon

    init {
        context.withStyledAttributes(attrs, intArrayOf(android.R.attr.title)) {
            binding.toolbarTitle.text = getText(0)
        }
    }

    fun setToolbarTitle(title: String) {
        binding.toolbarTitle.text = title
    }

    fun setOnLeftActionClick(onClick: () -> Unit) = binding.leftActionIcon.showAction(onClick)

    fun setOnRightActionClick(onClick: () -> Unit) = binding.rightActionIcon.showAction(onClick)

    private fun ImageView.showAction(onClick: () -> Unit) {
        isVisible = true
        setOnClickListener { onClick() }
    }
}
