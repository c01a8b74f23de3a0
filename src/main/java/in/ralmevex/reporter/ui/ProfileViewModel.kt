/*
 * Refreshes the signed-in profile once when the view model is created, and signs the user out on
 * request.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.graph
import kotlinx.coroutines.launch

class ProfileViewModel(private val app: Application) : AndroidViewModel(app) {
    private val repo = app.graph.repo
    // Refresh the profile in the background; failures are ignored
    init { viewModelScope.launch { runCatching { repo.refreshMe() } } }

    fun logout(all: Boolean) {
        viewModelScope.launch {
            // When all is true, logoutAll runs, otherwise logout runs; an AppError is shown as a
            // long toast.
            try { if (all) repo.logoutAll() else repo.logout() }
            catch (e: AppError) { Toast.makeText(app, messageFor(app, e), Toast.LENGTH_LONG).show() }
        }
    }
}
