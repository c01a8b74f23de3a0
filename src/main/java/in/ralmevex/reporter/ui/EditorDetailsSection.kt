/*
 * Shows a single-line tags field bound to vm.tags, followed by StatusPicker, as a ColumnScope
 * extension so both stack in the caller's column.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `in`.ralmevex.reporter.R

@Composable
internal fun ColumnScope.EditorDetailsSection(vm: EditorViewModel) {
    OutlinedTextField(
        value = vm.tags,
        onValueChange = remember(vm) { { vm.tags = it } },
        label = { Text(stringResource(R.string.field_tags)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp)
    )
    StatusPicker(vm)
}
