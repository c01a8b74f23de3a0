/*
 * Maps each home screen action to a route. Writing and resuming both open the editor with id 0.
 */
package `in`.ralmevex.reporter.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class HomeRoute(
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry): Unit
    = HomeScreen(
        onWrite = { nav.navigate("editor/0") },
        onPosts = { nav.navigate("posts") },
        onApprovals = { nav.navigate("approvals") },
        onWeb = { nav.navigate("web?path=${Uri.encode("/admin")}") },
        onResume = { nav.navigate("editor/0?resume=$it") },
    )
}
