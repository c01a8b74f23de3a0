/*
 * Draws one navigation bar item into the caller's row for each tab. A tab shows as selected when
 * its route equals the current route, and clicking it navigates to that route.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

class NavigationBarContent(
    private val tabs: List<Tab>,
    private val route: String?,
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: RowScope) {
    scope.run {
        tabs.forEach { tab ->
            val selected = route == tab.route
            NavigationBarItem(
                selected = selected,
                onClick = {
                    // Switch tabs keeping one copy per tab and restoring its saved state.
                    nav.navigate(tab.route) {
                        // Popping back to the graph's start destination stops the back stack from
                        // growing with every switch, and saveState keeps the popped screens for
                        // restoreState.
                        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { TabIconContent(tab) },
                label = { TabLabelContent(tab) },
            )
        }
    }
}
}
