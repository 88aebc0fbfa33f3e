package pl.garrofen.base.ui.string

import android.content.Context
import androidx.annotation.StringRes

/** A text for the user, resolved to a String only where a Context is at hand. */
sealed class RString {

    abstract fun get(context: Context): String

    data class Res(@StringRes val id: Int, val args: List<Any>) : RString() {
        override fun get(context: Context): String = context.getString(id, *args.toTypedArray())
    }

    data class Text(val text: String) : RString() {
        override fun get(context: Context): String = text
    }

    companion object {
        fun res(@StringRes id: Int, vararg args: Any): RString = Res(id, args.toList())
    }
}

fun String.toRString(): RString = RString.Text(this)
