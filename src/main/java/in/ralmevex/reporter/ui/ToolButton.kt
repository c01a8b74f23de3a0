/*
 * A small square formatting button of the editor's toolbar, its label drawn in the style it applies.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.dp

@Composable
fun ToolButton(
    label: String,
    desc: String,
    onClick: () -> Unit,
    weight: FontWeight? = null,
    italic: Boolean = false,
) {
    FilledTonalButton(
        onClick = onClick,
        modifier = Modifier.size(44.dp).semantics { contentDescription = desc },
        contentPadding = PaddingValues(0.dp),
    ) {
        Text(label, fontWeight = weight, fontStyle = if (italic) FontStyle.Italic else null)
    }
}
