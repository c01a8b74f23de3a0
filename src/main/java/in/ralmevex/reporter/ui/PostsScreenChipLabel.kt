/*
 * Label of one status chip, drawn from its string resource.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

@Composable
internal fun PostsScreenChipLabel(label: Int) {
    Text(stringResource(label))
}
