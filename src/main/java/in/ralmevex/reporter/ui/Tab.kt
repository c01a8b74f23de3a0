package `in`.ralmevex.reporter.ui

import androidx.compose.ui.graphics.vector.ImageVector

/** A navigation tab: its route, label string resource and icon. */
class Tab(val route: String, val label: Int, val icon: ImageVector)
