/*
 * Draws a two-step sign-in form whose values live in a LoginViewModel rather than in local state:
 * each keystroke is written straight into the model, and recomposition reads it back. The model's
 * needsCode flag chooses the step: email and password first, or a single code field. The same
 * action button serves both steps. It calls model.submit with onDone, so the screen never
 * navigates on success by itself. onSkip is wired to the header button on both steps and to the
 * bottom button on the first step, while on the code step the bottom button calls model.back
 * instead.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import `in`.ralmevex.reporter.R

@Composable
fun LoginScreen(onDone: () -> Unit, onSkip: () -> Unit, model: LoginViewModel = viewModel()) {
    // Read once here so the gradient's top stop follows the theme's primary colour. The bottom
    // stop is a fixed colour that does not change with the theme.
    val primary = MaterialTheme.colorScheme.primary
    // imePadding is applied outside verticalScroll, so when the keyboard opens the scrollable
    // viewport itself shrinks and the lower fields can still be scrolled into view.
    Column(
        Modifier
            .fillMaxSize()
            .imePadding()
            .verticalScroll(rememberScrollState())
    ) {
        // Hero header: skip button and logo.
        Box(
            Modifier
                .fillMaxWidth()
                .height(290.dp)
                .clip(RoundedCornerShape(bottomStart = 36.dp, bottomEnd = 36.dp))
                .background(Brush.verticalGradient(listOf(primary, Color(0xFF8E0000))))
                .statusBarsPadding(),
            contentAlignment = Alignment.Center,
        ) {
            // The explicit TopStart alignment overrides the Box's centred contentAlignment, so
            // only this button sits in the corner while the logo stays centred.
            IconButton(
                onClick = onSkip,
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp),
            ) { Icon(Icons.Filled.Close, stringResource(R.string.login_skip), tint = Color.White) }
            // The Surface clips its content to the 22dp rounded shape, so the inner background
            // gets rounded corners and casts the 8dp shadow.
            Surface(
                shape = RoundedCornerShape(22.dp),
                color = Color.White,
                shadowElevation = 8.dp,
            ) {
                // This background covers only the inner Box, which wraps the glyph, so its size
                // follows the text size.
                Box(Modifier.background(JsRed), Alignment.Center) {
                    Text("જ", color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }

        Column(
            Modifier.padding(horizontal = 28.dp, vertical = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The branch is re-evaluated on every recomposition. When needsCode flips, the email
            // and password fields leave composition, but their values remain in the model.
            if (model.needsCode) {
                Text(stringResource(R.string.two_factor_title), style = MaterialTheme.typography.titleLarge)
                Text(
                    stringResource(R.string.two_factor_hint),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.secondary,
                )
                // The Ascii keyboard type allows letters as well as digits, unlike a number
                // keyboard.
                OutlinedTextField(
                    value = model.code, onValueChange = { model.code = it },
                    label = { Text(stringResource(R.string.code)) }, leadingIcon = { Icon(Icons.Filled.Lock, null) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.titleMedium,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii),
                    shape = RoundedCornerShape(14.dp),
                )
            } else {
                Text(stringResource(R.string.login_welcome), style = MaterialTheme.typography.titleLarge)
                Text(
                    stringResource(R.string.login_note),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.secondary,
                )
                OutlinedTextField(
                    value = model.email, onValueChange = { model.email = it },
                    label = { Text(stringResource(R.string.email)) }, leadingIcon = { Icon(Icons.Filled.Email, null) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    shape = RoundedCornerShape(14.dp),
                )
                // PasswordVisualTransformation only masks what is displayed, so model.password
                // still holds the plain text.
                OutlinedTextField(
                    value = model.password, onValueChange = { model.password = it },
                    label = { Text(stringResource(R.string.password)) }, leadingIcon = { Icon(Icons.Filled.Lock, null) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyLarge,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    shape = RoundedCornerShape(14.dp),
                )
            }
            // The error line is shown only while error is non-null. It appears on both steps,
            // between the fields and the button.
            model.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            // The enabled rule differs by field. Email uses isNotBlank, so "   " keeps the button
            // disabled. Password uses isNotEmpty, so a password of "   " with a non-blank email
            // enables it. On the code step, only a non-blank code is required.
            BigButton(
                text = stringResource(if (model.needsCode) R.string.verify else R.string.login),
                onClick = { model.submit(onDone) },
                enabled = if (model.needsCode) model.code.isNotBlank()
                else model.email.isNotBlank() && model.password.isNotEmpty(),
                loading = model.loading,
                modifier = Modifier.padding(top = 6.dp),
            )
            // On the code step, the bottom button returns through model.back instead of leaving
            // the screen with onSkip.
            if (model.needsCode) {
                TextButton(onClick = model::back, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.back)) }
            } else {
                TextButton(onClick = onSkip, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.login_skip)) }
            }
        }
    }
}
