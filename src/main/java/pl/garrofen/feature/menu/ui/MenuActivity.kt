/*
 * Hosts a single MenuPagerFragment at position 0 for the day passed in the intent. Callers start
 * it through intent(), which writes the day under the same key onCreate reads.
 */
package pl.garrofen.feature.menu.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.R
import pl.garrofen.feature.menu.ui.pager.MenuPagerFragment
import pl.garrofen.feature.orderdetails.ui.orderdetails.model.UiMenuPageDayData

/** Shows the menu of the ordered day its intent names. */
@AndroidEntryPoint(AppCompatActivity::class)
class MenuActivity : Hilt_MenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on first creation. The day extra must be present, or the !! throws.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            val day = intent.getParcelableExtra<UiMenuPageDayData>(EXTRA_DAY)!!
            supportFragmentManager.beginTransaction()
                .replace(R.id.menuContainer, MenuPagerFragment.newInstance(day, 0))
                .commit()
        }
    }

    companion object {
        private const val EXTRA_DAY = "day"

        fun intent(context: Context, day: UiMenuPageDayData): Intent =
            Intent(context, MenuActivity::class.java).putExtra(EXTRA_DAY, day)
    }
}
