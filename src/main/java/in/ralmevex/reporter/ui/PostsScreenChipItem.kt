/*
 * Renders one filter chip from the status and integer pair at index i of items, with the integer
 * as its label. The click handler is remembered per view model and status, so recompositions reuse
 * the same action object.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun LazyItemScope.PostsScreenChipItem(
    items: List<Pair<String?, Int>>,
    vm: PostsViewModel,
    i: Int
) {
    val (status, label) = items[i]

    // A chip is selected when its status matches the view model's current filter
    FilterChip(
        selected = vm.status == status,
        onClick = remember(vm, status) { PostsScreenChipAction(vm, status) },
        label = { PostsScreenChipLabel(label) }
    )
}
