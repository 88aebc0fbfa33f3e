/*
 * Binds activity_user_data, whose root is a FragmentContainerView and the only view kept; each
 * call to inflate or bind returns a new binding.
 */
package pl.garrofen.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import pl.garrofen.R

/** Hand-written view binding of activity_user_data.xml. */
class ActivityUserDataBinding private constructor(val root: FragmentContainerView) {
    companion object {
        /**
         * Inflates without a parent and without attaching, so the caller adds root to the screen
         * itself.
         */
        fun inflate(inflater: LayoutInflater): ActivityUserDataBinding = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityUserDataBinding {
            val root = inflater.inflate(R.layout.activity_user_data, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        fun bind(view: View): ActivityUserDataBinding = ActivityUserDataBinding(view as FragmentContainerView)
    }
}
