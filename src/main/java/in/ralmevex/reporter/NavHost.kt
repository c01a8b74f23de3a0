/*
 * The app's whole UI: ReporterTheme around a Scaffold whose bottom bar shows the tabs the user may
 * use, and a navigation host with every route, each drawn by its *Route class. The first route is
 * login when logged out, else home, or site for a user who cannot create. A forced logout (a 401
 * seen by Graph) returns to login and says session_expired.
 */
package `in`.ralmevex.reporter

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import `in`.ralmevex.reporter.ui.ApprovalsRoute
import `in`.ralmevex.reporter.ui.EditorRoute
import `in`.ralmevex.reporter.ui.HomeRoute
import `in`.ralmevex.reporter.ui.LoginRoute
import `in`.ralmevex.reporter.ui.NavigationBarContent
import `in`.ralmevex.reporter.ui.PostsRoute
import `in`.ralmevex.reporter.ui.ProfileRoute
import `in`.ralmevex.reporter.ui.ReporterTheme
import `in`.ralmevex.reporter.ui.ReviewRoute
import `in`.ralmevex.reporter.ui.Tab
import `in`.ralmevex.reporter.ui.WebRoute

@Composable
fun NavHost() {
    val ctx = LocalContext.current
    val graph = ctx.graph
    val nav = rememberNavController()
    val snackbar = remember { SnackbarHostState() }
    val user by graph.session.user.collectAsStateWithLifecycle()
    // Chosen once, and kept when the activity is recreated (a language switch), so the restored
    // back stack keeps its start: a later login navigates, and a logout leaves Profile showing its
    // logged-out hub.
    val start = rememberSaveable {
        when {
            !graph.session.loggedIn -> "login"
            graph.session.user.value?.can?.create == false -> "site"
            else -> "home"
        }
    }
    val expired = ctx.getString(R.string.session_expired)
    LaunchedEffect(Unit) {
        graph.session.expired.collect {
            nav.navigate("login") { popUpTo(0) { inclusive = true } }
            snackbar.showSnackbar(expired)
        }
    }
    val can = user?.can
    val tabs = listOfNotNull(
        Tab("home", R.string.nav_home, Icons.Filled.Home).takeIf { can?.create == true },
        Tab("posts", R.string.nav_posts, Icons.Filled.List).takeIf { can?.create == true },
        Tab("approvals", R.string.nav_approvals, Icons.Filled.CheckCircle).takeIf { can?.approve == true },
        Tab("site", R.string.nav_studio, Icons.Filled.Star),
        Tab("profile", R.string.nav_profile, Icons.Filled.Person),
    )
    val route = nav.currentBackStackEntryAsState().value?.destination?.route
    ReporterTheme {
        Scaffold(
            snackbarHost = { SnackbarHost(snackbar) },
            bottomBar = {
                if (tabs.any { it.route == route }) {
                    NavigationBar { NavigationBarContent(tabs, route, nav)(this) }
                }
            },
        ) { pad ->
            androidx.navigation.compose.NavHost(nav, start, Modifier.padding(pad)) {
                composable("login") { LoginRoute(graph, ctx, nav)(this, it) }
                composable("home") { HomeRoute(nav)(this, it) }
                // The site is the web screen at the root path.
                composable(
                    "site",
                    arguments = listOf(navArgument("path") { type = NavType.StringType; defaultValue = "/" }),
                ) { WebRoute(nav)(this, it) }
                composable("posts") { PostsRoute(nav)(this, it) }
                composable("approvals") { ApprovalsRoute(nav)(this, it) }
                composable(
                    "review/{id}",
                    arguments = listOf(navArgument("id") { type = NavType.IntType }),
                ) { ReviewRoute(nav)(this, it) }
                composable(
                    "editor/{id}?resume={resume}",
                    arguments = listOf(
                        navArgument("id") { type = NavType.IntType },
                        navArgument("resume") { type = NavType.StringType; nullable = true },
                    ),
                ) { EditorRoute(nav)(this, it) }
                composable(
                    "web?path={path}",
                    arguments = listOf(navArgument("path") { type = NavType.StringType; defaultValue = "/" }),
                ) { WebRoute(nav)(this, it) }
                composable("profile") { ProfileRoute(nav)(this, it) }
            }
        }
    }
}
