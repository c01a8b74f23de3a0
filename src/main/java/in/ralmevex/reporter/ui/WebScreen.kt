/*
 * Shows a site path signed in: asks the API for a web-session URL and loads it in a WebView. When
 * no URL comes back, it offers to open the site at that path in the browser instead.
 */
package `in`.ralmevex.reporter.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import androidx.compose.ui.viewinterop.AndroidView
import `in`.ralmevex.reporter.BuildConfig
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.graph

@SuppressLint("SetJavaScriptEnabled")
@Composable
fun WebScreen(path: String, onBack: () -> Unit) {
    val ctx = LocalContext.current
    var url by remember(path) { mutableStateOf<String?>(null) }
    var failed by remember(path) { mutableStateOf(false) }
    LaunchedEffect(path) {
        url = ctx.graph.repo.webSessionUrl(path)
        failed = url == null
    }
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Filled.Close, stringResource(R.string.back)) }
            Text(stringResource(R.string.web_panel), style = MaterialTheme.typography.titleMedium)
        }
        val u = url
        when {
            u != null -> AndroidView(
                factory = { c ->
                    WebView(c).apply {
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        // Links stay inside the panel instead of leaving for the browser.
                        webViewClient = WebViewClient()
                        loadUrl(u)
                    }
                },
                modifier = Modifier.fillMaxSize(),
            )
            failed -> Column(
                Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            ) {
                Text(stringResource(R.string.error_generic))
                BigButton(stringResource(R.string.web_open_browser), onClick = {
                    ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(BuildConfig.SITE_URL + path)))
                }, modifier = Modifier.fillMaxWidth())
            }
            else -> Loading()
        }
    }
}
