/*
 * Hosts the user data screen: it inflates its layout through view binding and wraps the base
 * context with the Lokalise wrapper before the activity attaches it.
 */
package pl.garrofen.feature.userdata.ui

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import android.os.Bundle
import com.lokalise.sdk.LokaliseContextWrapper
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.databinding.ActivityUserDataBinding
import pl.garrofen.extensions.viewBinding

@AndroidEntryPoint(AppCompatActivity::class)
class UserDataActivity : Hilt_UserDataActivity() {

    /**
     * The binding is created lazily, on first use in onCreate.
     */
    private val binding by viewBinding(ActivityUserDataBinding::inflate)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LokaliseContextWrapper.wrap(newBase))
    }
}
