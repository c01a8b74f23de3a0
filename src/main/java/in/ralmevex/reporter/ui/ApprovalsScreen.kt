/*
 * Two Compose screens for reviewing items: a paged list of entries awaiting approval, and a detail
 * view where one entry is approved or rejected. ApprovalsScreen reads loading, error, items and
 * nextPage from its ApprovalsViewModel and picks one of four states from them. Tapping a row hands
 * the item id to onOpen. ReviewScreen then gets a ReviewViewModel for that id, renders the item,
 * and sends the decision through decide, passing onClose as its callback.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import coil.compose.AsyncImage
import `in`.ralmevex.reporter.R

@Composable
fun ApprovalsScreen(onOpen: (Int) -> Unit, vm: ApprovalsViewModel = viewModel()) {
    // Keyed on Unit, so load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.load() }
    Column(Modifier.fillMaxSize().statusBarsPadding(), Arrangement.Top, Alignment.Start) {
        when {
            // The branches are checked in order, so an error with no items wins even while loading
            // is true. An error that arrives after items exist is not shown here, and the list
            // stays visible.
            vm.error != null && vm.items.isEmpty() -> ErrorBox(vm.error!!) { vm.load() }
            // The spinner replaces content only on an empty list, so paging in more items keeps
            // the current rows on screen.
            vm.loading && vm.items.isEmpty() -> Loading()
            // Reached only when there are no items, no error and no load in progress.
            vm.items.isEmpty() -> Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                Text(stringResource(R.string.approvals_empty), style = MaterialTheme.typography.titleMedium)
            }
            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Rows are keyed by id, so ids must be unique within the list; LazyColumn rejects
                // a key that is used twice.
                items(vm.items, key = { it.id }) { item ->
                    Row(
                        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { onOpen(item.id) }.padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AsyncImage(
                            model = item.image, contentDescription = null,
                            modifier = Modifier.size(72.dp).clip(RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop
                        )
                        // weight(1f) gives the text the width left after the 72dp thumbnail and
                        // the 12dp spacing.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(item.title, maxLines = 2, style = MaterialTheme.typography.titleMedium)
                            // A null author is formatted as an empty string, so the by_author text
                            // still appears. ReviewScreen instead drops the author part entirely.
                            Text(
                                stringResource(R.string.by_author, item.author ?: ""),
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                }
                // The load-more button is added as the last list entry, and only when the view
                // model reports a next page.
                if (vm.nextPage != null) {
                    item {
                        // The page number is read from the view model when the button is clicked,
                        // not when the button was composed.
                        TextButton(onClick = { vm.load(vm.nextPage!!) }, modifier = Modifier.fillMaxWidth()) {
                            Text(stringResource(R.string.load_more))
                        }
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewScreen(id: Int, onClose: () -> Unit) {
    val context = LocalContext.current
    // ReviewViewModel is built with the Application, so the composable's context is unwrapped to
    // its application context.
    val app = context.applicationContext as Application
    // The per-id key gives each reviewed item its own ViewModel. Without it, opening a second id
    // in the same owner would return the first model, because the initializer only runs on
    // creation.
    val model: ReviewViewModel = viewModel(key = "review$id", factory = viewModelFactory {
        initializer { ReviewViewModel(app, id) }
    })
    // Dialog state is held with remember, so it lives only as long as this composition.
    var rejecting by remember { mutableStateOf(false) }
    var reason by remember { mutableStateOf("") }

    Scaffold(topBar = {
        TopAppBar(title = { }, navigationIcon = { IconButton(onClick = onClose) { Icon(Icons.Filled.Close, null) } })
    }) { pad ->
        val item = model.item
        when {
            // The error is shown only while no item has loaded; its retry action calls model.load.
            item == null && model.error != null -> ErrorBox(model.error!!, model::load)
            item == null -> Loading()
            else -> Column(
                Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                item.image?.let {
                    AsyncImage(
                        model = it, contentDescription = null,
                        modifier = Modifier.fillMaxWidth().height(200.dp).clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
                Text(item.title, style = MaterialTheme.typography.titleLarge)
                // Nulls are dropped before joining. With author null and category "Sports" the
                // line is just "Sports", and with both null it is empty.
                Text(
                    listOfNotNull(item.author?.let { stringResource(R.string.by_author, it) }, item.category).joinToString(" · "),
                    style = MaterialTheme.typography.bodyMedium
                )
                // A platform TextView renders the HTML body, since Compose Text does not take a
                // Spanned. The factory runs once, while update sets the text again when item
                // changes. A null body renders as empty text.
                AndroidView(
                    factory = { c ->
                        TextView(c).apply {
                            textSize = 17f
                            // LinkMovementMethod makes links in the HTML respond to taps.
                            movementMethod = LinkMovementMethod.getInstance()
                            setTextIsSelectable(true)
                        }
                    },
                    update = { it.text = HtmlCompat.fromHtml(item.body ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT) }
                )
                // Approving goes straight to decide(true) with no confirmation step; busy shows
                // the button's loading state.
                BigButton(
                    stringResource(R.string.approve),
                    onClick = { model.decide(true) { onClose() } },
                    loading = model.busy,
                )
                // Reject only opens the dialog, and it is disabled while a decision is in flight.
                BigButton(
                    stringResource(R.string.reject),
                    onClick = { rejecting = true },
                    enabled = !model.busy,
                    outlined = true,
                )
            }
        }
    }
    // The dialog is composed outside the Scaffold so it overlays the whole screen.
    if (rejecting) {
        AlertDialog(
            onDismissRequest = { rejecting = false },
            title = { Text(stringResource(R.string.reject_title)) },
            text = {
                OutlinedTextField(
                    reason, { reason = it }, Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.reject_reason)) },
                    minLines = 3
                )
            },
            confirmButton = {
                TextButton(onClick = { rejecting = false; model.decide(false, reason.trim()) { onClose() } }, enabled = reason.isNotBlank()) {
                    // The confirm handler closes the dialog before calling decide(false) with the
                    // trimmed reason, so "  spam " is sent as "spam". The button is disabled while
                    // the reason is blank, so whitespace alone cannot be submitted.
                    Text(stringResource(R.string.reject))
                }
            },
            dismissButton = { TextButton(onClick = { rejecting = false }) {
                // Cancel only hides the dialog; reason is not cleared, so reopening the dialog
                // shows the earlier text.
                Text(stringResource(R.string.cancel))
            } }
        )
    }
}
