/*
 * Holds the approvals list as Compose state: the pending items loaded so far, the next page number,
 * and loading and error flags. load(1) replaces the list, a later page appends to it.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.data.PendingItem
import `in`.ralmevex.reporter.graph
import kotlinx.coroutines.launch

class ApprovalsViewModel(private val app: Application) : AndroidViewModel(app) {
    private val repo = app.graph.repo

    val items = mutableStateListOf<PendingItem>()
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var nextPage by mutableStateOf<Int?>(null)

    fun load(page: Int = 1) {
        viewModelScope.launch {
            loading = true; error = null
            try {
                val r = repo.pending(page)
                // Cleared only after the fetch succeeds, so a failed reload keeps the old rows.
                if (page == 1) items.clear()
                items.addAll(r.data)
                nextPage = r.nextPage
            } catch (e: AppError) {
                error = messageFor(app, e)
            } finally {
                loading = false
            }
        }
    }
}
