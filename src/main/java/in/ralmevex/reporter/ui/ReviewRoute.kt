/*
 * Opens the review screen for the entry's id argument and pops back when it leaves.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class ReviewRoute(
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry): Unit
    = ReviewScreen(
        id = entry.arguments!!.getInt("id"),
        onClose = { nav.popBackStack() },
    )
}
