/*
 * Hosts the reminders screen by setting the inflated binding's root as content. It wraps its base
 * context with LokaliseContextWrapper, so the activity's string lookups go through that wrapper.
 */
package pl.garrofen.feature.reminders.ui

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lokalise.sdk.LokaliseContextWrapper
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.databinding.ActivityRemindersBinding
import pl.garrofen.extensions.viewBinding

@AndroidEntryPoint(AppCompatActivity::class)
class RemindersActivity : Hilt_RemindersActivity() {
    private val binding by viewBinding(ActivityRemindersBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    /**
     * attachBaseContext runs before onCreate, so every resource the activity loads sees the
     * wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }
}
