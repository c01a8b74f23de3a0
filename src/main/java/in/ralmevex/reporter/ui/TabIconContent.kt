/*
 * Draws a navigation tab's icon; the label beside it already names the tab.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
fun TabIconContent(tab: Tab) {
    Icon(tab.icon, contentDescription = null)
}
