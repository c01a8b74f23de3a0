/*
 * The editor's category choice: a button naming the current category that opens a menu of the
 * loaded categories, with "none" first.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import `in`.ralmevex.reporter.R

/**
 * Shows the loaded category whose id equals vm.categoryId, or the "none" label when categoryId is
 * null or matches no loaded category; for example, categoryId 7 with no category 7 loaded reads as
 * none. Every menu item writes vm.categoryId and then closes the menu.
 */
@Composable
fun CategoryPicker(vm: EditorViewModel) {
    // Plain remember, not rememberSaveable, so the menu comes back closed after the activity is
    // recreated.
    var open by remember { mutableStateOf(false) }
    val none = stringResource(R.string.field_category_none)
    val current = vm.categories.firstOrNull { it.id == vm.categoryId }?.name ?: none
    Box {
        OutlinedButton(onClick = { open = true }, modifier = Modifier.fillMaxWidth()) {
            Text("${stringResource(R.string.field_category)}: $current")
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // The "none" item comes first and sets categoryId to null, which clears any earlier
            // choice.
            DropdownMenuItem(text = { Text(none) }, onClick = { vm.categoryId = null; open = false })
            vm.categories.forEach { c ->
                DropdownMenuItem(text = { Text(c.name) }, onClick = { vm.categoryId = c.id; open = false })
            }
        }
    }
}
