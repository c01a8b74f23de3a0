/*
 * Shows the login screen, then starts the send worker and picks the first screen after login.
 */
package `in`.ralmevex.reporter.ui

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import `in`.ralmevex.reporter.Graph
import `in`.ralmevex.reporter.data.SendWorker

class LoginRoute(
    private val graph: Graph,
    private val ctx: Context,
    private val nav: NavHostController,
) {
@Composable
operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry): Unit
    = LoginScreen(
        onDone = {
            // Send anything still queued, then open the screen the user's role allows.
            if (graph.outbox.items.value.isNotEmpty()) SendWorker.enqueue(ctx)
            val home = if (graph.session.user.value?.can?.create == true) "home" else "site"
            nav.navigate(home) { popUpTo(0) { inclusive = true } }
        },
        onSkip = { if (!nav.popBackStack()) nav.navigate("site") },
    )
}
