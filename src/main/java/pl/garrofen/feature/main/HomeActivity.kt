package pl.garrofen.feature.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import dagger.hilt.android.AndroidEntryPoint
import pl.garrofen.R

/**
 * The home screen: one bottom-navigation tab per nav graph (my diet, news, more, orders). A
 * NavDeepLinkBuilder intent (a notification's tap) opens the tab of the graph it names, and that
 * graph's NavHostFragment takes the link to its destination.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class HomeActivity : Hilt_HomeActivity() {

    /** Tab (menu item) ids are the graphs' ids. */
    private val graphs = mapOf(
        R.id.my_diet to R.navigation.my_diet,
        R.id.news to R.navigation.news,
        R.id.more to R.navigation.more,
        R.id.orders to R.navigation.orders
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        if (savedInstanceState == null) {
            // A deep link's ids start with the id of the graph it was built on.
            val graph = intent.extras?.getIntArray(DEEP_LINK_IDS)?.firstOrNull()
                ?.takeIf(graphs::containsKey) ?: R.id.my_diet
            bottomNavigation.selectedItemId = graph
            showGraph(graph)
        }
        bottomNavigation.setOnItemSelectedListener {
            // A tab the user picks opens at its start, not at the deep link again.
            intent.removeExtra(DEEP_LINK_IDS)
            showGraph(it.itemId)
            true
        }
    }

    private fun showGraph(graph: Int) {
        val navHost = NavHostFragment.create(graphs.getValue(graph))
        supportFragmentManager.beginTransaction()
            .replace(R.id.navHostFragment, navHost)
            .setPrimaryNavigationFragment(navHost)
            .commit()
    }

    private companion object {
        /** NavController.KEY_DEEP_LINK_IDS, the extra NavDeepLinkBuilder fills (not public in Navigation 2.3). */
        const val DEEP_LINK_IDS = "android-support-nav:controller:deepLinkIds"
    }
}
