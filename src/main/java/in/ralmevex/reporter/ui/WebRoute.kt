/*
 * Shows the web screen for the entry's path argument, with a callback that pops the back stack.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class WebRoute(private val nav: NavHostController) {
  @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // A missing path argument falls back to the root path.
    val path = entry.arguments!!.getString("path") ?: "/"
    WebScreen(path, { nav.popBackStack() })
  }
}
