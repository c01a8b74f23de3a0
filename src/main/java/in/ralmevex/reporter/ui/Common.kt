/*
 * Small pieces the screens share: the user-facing text for a failure, an error block with a retry
 * button, a loading spinner, the app's full-width button and the brand red of the logo.
 */
package `in`.ralmevex.reporter.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.data.Progress

/** The brand red behind the logo mark. */
val JsRed = Color(0xFFD80000)

/**
 * A network failure reads as error_network, a server failure as the server's own message, and
 * anything without a message as error_generic.
 */
fun messageFor(app: Context, e: Throwable): String = when {
    e is AppError && e.network -> app.getString(R.string.error_network)
    e is AppError && e.serverMessage != null -> e.serverMessage
    else -> app.getString(R.string.error_generic)
}

/** Centres the message with a retry button below it. */
@Composable
fun ErrorBox(msg: String, retry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(msg, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
        TextButton(onClick = retry) { Text(stringResource(R.string.retry)) }
    }
}

@Composable
fun Loading() {
    Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

/**
 * A full-width button, filled or outlined; while loading it shows a spinner in place of its text
 * and takes no clicks.
 */
@Composable
fun BigButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    loading: Boolean = false,
    outlined: Boolean = false,
) {
    val content: @Composable () -> Unit = {
        if (loading) CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
        else Text(text, style = MaterialTheme.typography.labelLarge)
    }
    val m = modifier.fillMaxWidth().height(52.dp)
    if (outlined) OutlinedButton(onClick, m, enabled && !loading) { content() }
    else Button(onClick, m, enabled && !loading) { content() }
}

/** The step a send is at, as shown under the outbox entry and the editor's save button. */
@Composable
fun progressText(p: Progress): String = when (p.step) {
    Progress.Step.PHOTO -> stringResource(R.string.progress_photo, p.index, p.total)
    Progress.Step.VIDEO -> stringResource(R.string.progress_video)
    Progress.Step.STORY -> stringResource(R.string.progress_story)
}
