/*
 * Renders the profile tab, switching between a signed-out hub and a signed-in account view
 * according to the session's current user flow. When signed in, it shows name, email, role, a
 * locally formatted last-login time and the server, followed by language chips and two logout
 * buttons. Either logout button opens a confirmation dialog, and only its confirm button calls the
 * view model's logout with the chosen scope. Both views share switchLanguage, which stores the
 * language code and then recreates the hosting activity so the new locale takes effect.
 */
package `in`.ralmevex.reporter.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import `in`.ralmevex.reporter.BuildConfig
import `in`.ralmevex.reporter.Language
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.data.User
import `in`.ralmevex.reporter.graph
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

@Composable
fun ProfileScreen(
    onLogin: () -> Unit,
    onRegister: () -> Unit,
    vm: ProfileViewModel = viewModel(),
) {
    val context = LocalContext.current
    // Collected with lifecycle awareness, so a sign-in or sign-out elsewhere recomposes this
    // screen into the other branch.
    val user by context.graph.session.user.collectAsStateWithLifecycle()
    // false opens the dialog that ends with vm.logout(false).
    var confirm by remember { mutableStateOf<Boolean?>(null) } // null=closed, true=all
    // Any saved code other than "en" counts as Hindi for the chip selection below.
    val isEnglish = Language.current(context) == "en"

    // Signed-out hub: lets a new visitor log in OR register.
    if (user == null) {
        LoggedOutProfile(isEnglish, onLogin, onRegister)
        return
    }
    // A delegated `by` property cannot be smart-cast, so the non-null user is copied into a local
    // here.
    val u: User = user ?: return

    // Expects an ISO offset date-time. For example, a value with +05:30 is shifted to the device's
    // zone and printed as a medium date with a short time. A parse failure gives null, which hides
    // the last-login row.
    val lastLogin = u.lastLoginAt?.let {
        runCatching {
            OffsetDateTime.parse(it)
                .atZoneSameInstant(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))
        }.getOrNull()
    }

    // statusBarsPadding comes before verticalScroll here, so the inset stays fixed outside the
    // scrolling area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(u.name, style = MaterialTheme.typography.titleLarge)
        Text(u.email, style = MaterialTheme.typography.bodyLarge)

        HorizontalDivider()
        // A null role still shows the label, with an empty value.
        Info(stringResource(R.string.profile_role), u.role ?: "")
        lastLogin?.let { Info(stringResource(R.string.profile_last_login), it) }
        Info(stringResource(R.string.profile_server), BuildConfig.SITE_URL)

        HorizontalDivider()
        Text(stringResource(R.string.language), style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Exactly one chip is selected because both derive from the same isEnglish flag.
            // Tapping the selected one does nothing, as switchLanguage returns early.
            FilterChip(!isEnglish, { switchLanguage(context, "hi") }, label = { Text("हिन्दी") })
            FilterChip(isEnglish, { switchLanguage(context, "en") }, label = { Text("English") })
        }

        HorizontalDivider()
        BigButton(stringResource(R.string.logout), onClick = { confirm = false }, outlined = true)
        BigButton(stringResource(R.string.logout_all), onClick = { confirm = true }, outlined = true)
    }

    // The dialog exists only while confirm is non-null. Every button and a dismissal reset it to
    // null. The confirm button clears it before calling logout, so the dialog closes whatever
    // logout then does.
    confirm?.let { all ->
        AlertDialog(
            onDismissRequest = { confirm = null },
            confirmButton = {
                TextButton(onClick = { confirm = null; vm.logout(all) }) {
                    Text(stringResource(R.string.logout))
                }
            },
            dismissButton = { TextButton(onClick = { confirm = null }) { Text(stringResource(R.string.cancel)) } },
            text = {
                Text(
                    stringResource(if (all) R.string.logout_all_confirm else R.string.logout_confirm) +
                        "\n\n" + stringResource(R.string.logout_unsent)
                )
            },
        )
    }
}

@Composable
private fun LoggedOutProfile(
    isEnglish: Boolean,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
) {
    val context = LocalContext.current
    // Here verticalScroll comes before statusBarsPadding, so the top inset scrolls away with the
    // logo instead of staying fixed.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(R.drawable.logo_full),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier
                .width(220.dp)
                .padding(top = 24.dp),
        )
        Text(
            stringResource(R.string.login_prompt_title),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            stringResource(R.string.login_prompt_note),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.secondary,
            textAlign = TextAlign.Center,
        )
        // Login is the filled primary action and register is outlined. Both only call the
        // callbacks passed down from ProfileScreen.
        BigButton(stringResource(R.string.login), onClick = onLogin)
        BigButton(stringResource(R.string.register), onClick = onRegister, outlined = true)

        HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp))
        Text(stringResource(R.string.language), style = MaterialTheme.typography.titleMedium)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            FilterChip(!isEnglish, { switchLanguage(context, "hi") }, label = { Text("हिन्दी") })
            FilterChip(isEnglish, { switchLanguage(context, "en") }, label = { Text("English") })
        }
    }
}

/**
 * Stacks a secondary-coloured label above its value, and is used for each account detail row.
 */
@Composable
private fun Info(label: String, value: String) {
    Column(verticalArrangement = Arrangement.Top) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.secondary)
        Text(value, style = MaterialTheme.typography.bodyLarge)
    }
}

/** Persist the chosen language then recreate the host activity so it applies. */
private fun switchLanguage(ctx: Context, code: String) {
    // Skipping an unchanged code avoids needlessly recreating the activity.
    if (Language.current(ctx) == code) return
    // Only the context itself or one ContextWrapper level is checked for an Activity. If neither
    // is one, the code is saved but nothing is recreated.
    Language.save(ctx, code)
    (ctx as? Activity ?: (ctx as? ContextWrapper)?.baseContext as? Activity)?.recreate()
}
