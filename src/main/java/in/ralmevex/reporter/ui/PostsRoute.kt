/*
 * Shows the posts list and opens the editor on the chosen post's id, which EditorRoute reads as
 * its id argument.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class PostsRoute(
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry): Unit
    = PostsScreen(onOpen = { nav.navigate("editor/$it") })
}
