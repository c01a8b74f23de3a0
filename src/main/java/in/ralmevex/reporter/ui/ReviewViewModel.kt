/*
 * Holds the review screen's state for the pending item with the given id. Loading starts as soon
 * as the model is built, and the item or an error message lands in Compose state that the screen
 * observes. A decision calls approve or reject, shows a toast and runs the caller's done callback
 * only on success. busy stays true while that call is in flight.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.data.PendingItem
import `in`.ralmevex.reporter.data.Repo
import `in`.ralmevex.reporter.graph
import kotlinx.coroutines.launch

/** Loads one pending item and applies approve/reject. */
class ReviewViewModel(private val app: Application, private val id: Int) : AndroidViewModel(app) {

    private val repo: Repo = app.graph.repo

    var item by mutableStateOf<PendingItem?>(null)
    var error by mutableStateOf<String?>(null)
    var busy by mutableStateOf(false)

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            error = null
            try {
                // Only AppError is caught; on failure item keeps its previous value and error
                // carries the message.
                item = repo.pendingItem(id)
            } catch (e: AppError) {
                error = messageFor(app, e)
            }
        }
    }

    fun decide(approve: Boolean, reason: String = "", done: () -> Unit) {
        viewModelScope.launch {
            busy = true
            try {
                // reason reaches the repository only when rejecting; approving ignores it.
                if (approve) repo.approve(id) else repo.reject(id, reason)
                Toast.makeText(
                    app,
                    if (approve) R.string.approved else R.string.rejected,
                    Toast.LENGTH_SHORT,
                ).show()
                // done runs only after the repository call returned without throwing, so a failure
                // leaves the caller where it is.
                done()
            } catch (e: AppError) {
                Toast.makeText(app, messageFor(app, e), Toast.LENGTH_LONG).show()
            } finally {
                // Reset in finally so busy clears after success and after an AppError alike.
                busy = false
            }
        }
    }
}
