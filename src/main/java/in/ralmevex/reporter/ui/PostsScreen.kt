/*
 * Shows a searchable list of articles held by PostsViewModel, with a search field, a row of status
 * labels, and a list of article rows. The screen reads the model's query, items, loading, error
 * and nextPage fields during composition, and editing the query writes it back and forces a
 * reload. Tapping a row passes its id to onOpen. A long press stores the article in local toDelete
 * state, which opens a confirmation dialog whose confirm button calls model.delete.
 */
package `in`.ralmevex.reporter.ui

import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.data.ArticleSummary

/**
 * The opt-in is needed because combinedClickable, used for the tap and long-press rows, is marked
 * experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PostsScreen(onOpen: (id: Int) -> Unit, model: PostsViewModel = viewModel()) {
    val context = LocalContext.current
    // Null means no dialog is shown, and a non-null article opens the delete dialog for it.
    // remember keeps it across recompositions only, so a configuration change clears it.
    var toDelete by remember { mutableStateOf<ArticleSummary?>(null) }
    // Keyed on Unit, so this runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { model.reload() }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        // The query is assigned before reload runs so the reload uses the new text. Each keystroke
        // restarts the short wait before the reload.
        OutlinedTextField(model.query, {
            model.query = it
            model.reload(debounce = true)
        }, Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 4.dp), textStyle = MaterialTheme.typography.bodyLarge, placeholder = { Text(stringResource(R.string.posts_search)) }, leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) }, singleLine = true, shape = RoundedCornerShape(14.dp))
        // Status filter tabs; a null key shows every status
        val tabs = listOf<Pair<String?, Int>>(
            null to R.string.posts_all,
            "draft" to R.string.status_draft,
            "pending" to R.string.status_pending,
            "published" to R.string.status_published,
            "scheduled" to R.string.status_scheduled,
            "rejected" to R.string.status_rejected,
        )
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tapping a chip sets its status as the filter and reloads.
            items(tabs.size) { i -> PostsScreenChipItem(tabs, model, i) }
        }
        val err = model.error
        // Branch order matters: an error or loading state replaces the list only while items is
        // empty. For example, a reload that fails while 5 items are shown keeps those 5 on screen.
        when {
            err != null && model.items.isEmpty() -> ErrorBox(err) { model.reload() }
            model.loading && model.items.isEmpty() -> Loading()
            model.items.isEmpty() -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) { Text(stringResource(R.string.posts_empty)) }
            else -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying by id keeps row state stable across reloads, and ids must be unique
                // because Compose rejects duplicate keys.
                items(model.items, key = { it.id }) { a ->
                    Column(Modifier.fillMaxWidth().combinedClickable(onClick = { if (a.canEdit) onOpen(a.id) else Toast.makeText(context, R.string.posts_cannot_edit, Toast.LENGTH_SHORT).show() }, onLongClick = { toDelete = a }).padding(16.dp)) {
                        Text(a.title, style = MaterialTheme.typography.titleMedium)
                        Text(tabs.firstOrNull { it.first == a.status }?.let { stringResource(it.second) } ?: a.status, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.secondary)
                    }
                }
                // A non-null nextPage adds a trailing spinner row after the last item; reaching it
                // loads the next page.
                if (model.nextPage != null) item { Loading(); LaunchedEffect(model.items.size) { model.more() } }
            }
        }
    }
    // Confirming deletes the article and then clears toDelete. Dismissing or tapping outside only
    // clears it.
    toDelete?.let { a ->
        AlertDialog(onDismissRequest = { toDelete = null }, confirmButton = { TextButton(onClick = { model.delete(a); toDelete = null }) { Text(stringResource(R.string.delete)) } }, dismissButton = { TextButton(onClick = { toDelete = null }) { Text(stringResource(R.string.cancel)) } }, text = { Text(stringResource(R.string.delete_confirm)) })
    }
}
