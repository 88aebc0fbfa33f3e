package pl.garrofen.base.ui.view.errorview

import androidx.annotation.DrawableRes
import pl.garrofen.R

/** The picture shown above an ErrorView's message. */
enum class ErrorViewIcon(@DrawableRes val drawable: Int) {
    ERROR(R.drawable.ic_error_view_error),
    EMPTY_LIST(R.drawable.ic_error_view_empty_list)
}
