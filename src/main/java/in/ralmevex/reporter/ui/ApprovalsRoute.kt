/*
 * Shows the approvals list and opens the review screen for the chosen item, whose id ReviewRoute
 * reads from the route.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ApprovalsRoute(
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry): Unit
    = ApprovalsScreen(onOpen = { nav.navigate("review/$it") })
}
