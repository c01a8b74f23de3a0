/*
 * Draws a navigation tab's label from its string resource.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
fun TabLabelContent(tab: Tab) {
    Text(stringResource(tab.label))
}
