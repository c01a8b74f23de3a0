/*
 * Lays out the editor's story section inside a column: a title field, a category picker, then a
 * bordered card with a horizontally scrolling formatting toolbar above an embedded Android view
 * for the body. The title field reads and writes vm.title, so it shows whatever the view model
 * holds on each recomposition. The toolbar buttons call the RichController's toggles, and
 * rich.create builds the body view, so both work through the same controller. The link button sets
 * the caller-owned linkDialog flag, but only when the controller reports a selection.
 */
package `in`.ralmevex.reporter.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import `in`.ralmevex.reporter.R

@Composable
internal fun ColumnScope.EditorStorySection(
    vm: EditorViewModel,
    rich: RichController,
    ctx: Context,
    linkDialog: MutableState<Boolean>,
) {
        OutlinedTextField(
            value = vm.title,
            onValueChange = { vm.title = it },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.titleLarge,
            label = { Text(stringResource(R.string.field_title)) },
            minLines = 2,
            shape = RoundedCornerShape(14.dp),
        )

        CategoryPicker(vm)

        Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant)) {
            Column(verticalArrangement = Arrangement.Top) {
                // horizontalScroll keeps every button reachable on narrow screens rather than
                // clipping the row.
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                        .horizontalScroll(rememberScrollState())
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The bold and heading labels are drawn bold and the italic label italic, so
                    // each button previews its style, while the list and link buttons pass no
                    // style.
                    ToolButton("B", stringResource(R.string.tool_bold), rich::bold, FontWeight.Bold)
                    ToolButton("I", stringResource(R.string.tool_italic), rich::italic, italic = true)
                    ToolButton("H", stringResource(R.string.tool_heading), rich::heading, FontWeight.Bold)
                    ToolButton("•", stringResource(R.string.tool_list), rich::bullet)
                    // With no selection, linkDialog stays false and a short hint toast appears
                    // instead of the dialog.
                    ToolButton("🔗", stringResource(R.string.tool_link), {
                        if (rich.hasSelection()) linkDialog.value = true
                        else Toast.makeText(ctx, R.string.link_hint, Toast.LENGTH_SHORT).show()
                    })
                }
                // AndroidView runs factory only when the view is first created, so rich.create
                // builds the body view once, receiving the body label string; later recompositions
                // reuse that view.
                AndroidView(factory = { c -> rich.create(c, c.getString(R.string.field_body)) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp))
            }
        }

}
