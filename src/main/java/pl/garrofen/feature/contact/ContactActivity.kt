/*
 * Hosts the contact screen by inflating the view binding lazily and setting it as content on
 * creation, with the base context wrapped by Lokalise before any resources are read.
 */
package pl.garrofen.feature.contact

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import com.lokalise.sdk.LokaliseContextWrapper
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.databinding.ActivityContactBinding
import pl.garrofen.extensions.viewBinding

@AndroidEntryPoint(AppCompatActivity::class)
class ContactActivity : Hilt_ContactActivity() {
    private val binding by viewBinding(ActivityContactBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so the layout inflated there already reads its
        // strings through the wrapped context.
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }
}
