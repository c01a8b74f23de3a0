/*
 * Draws the profile screen for a navigation destination and sends its two actions to other routes.
 */
package `in`.ralmevex.reporter.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ProfileRoute(private val nav: NavHostController) {
  @Composable operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Uri.encode escapes the slash, so /register reaches the web route intact as its path query
    // value.
    ProfileScreen(
      { nav.navigate("login") },
      { nav.navigate("web?path=" + Uri.encode("/register")) },
    )
  }
}
