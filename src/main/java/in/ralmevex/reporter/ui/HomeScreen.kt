/*
 * The home dashboard: a greeting, the user's article counts by status, the approvals waiting for a
 * user who can approve, buttons to write, open posts and the web panel, and the outbox. Each queued
 * submission can be resumed in the editor or sent now by SendWorker, and shows the send progress
 * that the outbox publishes for it.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.data.Dashboard
import `in`.ralmevex.reporter.data.SendWorker
import `in`.ralmevex.reporter.graph

/**
 * Each button calls back to the caller, and onResume receives the submission id of the outbox
 * entry. The dashboard is fetched here, not in a view model, so it is fetched again each time this
 * screen enters composition.
 */
@Composable
fun HomeScreen(
    onWrite: () -> Unit,
    onPosts: () -> Unit,
    onApprovals: () -> Unit,
    onWeb: () -> Unit,
    onResume: (String) -> Unit,
) {
    val ctx = LocalContext.current
    val graph = ctx.graph
    val user by graph.session.user.collectAsStateWithLifecycle()
    val outbox by graph.outbox.items.collectAsStateWithLifecycle()
    val progress by graph.outbox.progress.collectAsStateWithLifecycle()
    var dashboard by remember { mutableStateOf<Dashboard?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Bumped by retry and whenever the outbox changes, so the counts follow sent stories.
    var attempt by remember { mutableIntStateOf(0) }
    // A change to either key cancels a running fetch and starts again. error is reset but
    // dashboard is not, so a failed refresh after a success keeps showing the old counts. Only
    // AppError is caught.
    LaunchedEffect(attempt, outbox.size) {
        error = null
        try {
            dashboard = graph.repo.dashboard()
        } catch (e: AppError) {
            error = messageFor(ctx, e)
        }
    }

    Column(
        Modifier.fillMaxSize().statusBarsPadding().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(stringResource(R.string.hello, user?.name ?: ""), style = MaterialTheme.typography.titleLarge)
        val d = dashboard
        val err = error
        when {
            // The error box appears only before any dashboard has loaded, and retry bumps attempt
            // to rerun the effect.
            d == null && err != null -> ErrorBox(err) { attempt++ }
            d == null -> Loading()
            // Always true here, because both null cases are handled above.
            d != null -> {
                // Pairs each status label with its count, in this fixed order: draft, pending,
                // published, scheduled, rejected.
                val counts = listOf(
                    R.string.status_draft to d.mine.draft,
                    R.string.status_pending to d.mine.pending,
                    R.string.status_published to d.mine.published,
                    R.string.status_scheduled to d.mine.scheduled,
                    R.string.status_rejected to d.mine.rejected,
                )
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        counts.forEach { (label, n) ->
                            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween) {
                                Text(stringResource(label))
                                Text(n.toString(), style = MaterialTheme.typography.titleSmall)
                            }
                        }
                    }
                }
                // Present only for users who can approve.
                d.waitingForApproval?.let { waiting ->
                    Text(stringResource(R.string.dash_review_hint, waiting))
                    // Shown inside the waiting block, so only when the dashboard has a waiting
                    // count.
                    BigButton(stringResource(R.string.home_approvals), onClick = onApprovals, outlined = true)
                }
            }
        }
        // These three buttons show whether the dashboard loaded, is loading or failed.
        BigButton(stringResource(R.string.home_write), onClick = onWrite)
        BigButton(stringResource(R.string.nav_posts), onClick = onPosts, outlined = true)
        BigButton(stringResource(R.string.web_panel), onClick = onWeb, outlined = true)

        HorizontalDivider()
        Text(stringResource(R.string.outbox_title), style = MaterialTheme.typography.titleMedium)
        Text(
            stringResource(R.string.outbox_hint),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.secondary,
        )
        // One card per queued submission, in the order the outbox lists them; an empty outbox
        // shows only the heading and hint.
        outbox.forEach { s ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // A blank or whitespace-only title shows the untitled label.
                    Text(s.title.ifBlank { stringResource(R.string.outbox_untitled) }, style = MaterialTheme.typography.titleSmall)
                    s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The outbox publishes progress for one submission at a time, so only the card
                    // whose id matches shows the sending lines.
                    val p = progress?.takeIf { it.submissionId == s.id }
                    if (p != null) {
                        Text(stringResource(R.string.outbox_sending))
                        Text(progressText(p), style = MaterialTheme.typography.bodySmall)
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        TextButton(onClick = { onResume(s.id) }) { Text(stringResource(R.string.outbox_open)) }
                        // enqueue carries no submission id. The button is disabled only while this
                        // entry is the one being sent.
                        TextButton(onClick = { SendWorker.enqueue(ctx) }, enabled = p == null) {
                            Text(stringResource(R.string.outbox_send_now))
                        }
                    }
                }
            }
        }
    }
}
