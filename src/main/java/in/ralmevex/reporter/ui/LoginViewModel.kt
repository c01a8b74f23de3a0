/*
 * Holds the login form as Compose state for a two-step sign-in. submit first calls login with
 * email and password, and when that returns false it switches to asking for a code, so the next
 * submit calls verifyCode. back cancels the pending two-factor step and resets the code form.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import `in`.ralmevex.reporter.graph

import kotlinx.coroutines.launch

class LoginViewModel(private val app: Application) : AndroidViewModel(app) {
    private val repo = app.graph.repo

    var email by mutableStateOf("")
    var password by mutableStateOf("")
    var code by mutableStateOf("")
    var needsCode by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)

    fun submit(onDone: () -> Unit) {
        viewModelScope.launch {
            loading = true; error = null
            try {
                val ok = if (needsCode) repo.verifyCode(code) else repo.login(email, password)
                // A false result from either call sets needsCode, so a wrong code keeps the form
                // on code entry.
                if (ok) onDone() else needsCode = true
            } catch (e: Exception) {
                error = messageFor(app, e)
            } finally {
                // Runs on failure too, so the form never stays in a loading state.
                loading = false
            }
        }
    }

    fun back() {
        repo.cancelTwoFactor()
        needsCode = false; code = ""; error = null
    }
}
