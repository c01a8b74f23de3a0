/*
 * Opens the editor for the entry's post id and optional resume value, and pops back when the
 * editor leaves.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class EditorRoute(
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry): Unit
    = EditorScreen(
        id = entry.arguments!!.getInt("id"),
        resume = entry.arguments!!.getString("resume"),
        onBack = { nav.popBackStack() },
    )
}
