/*
 * Holds Compose-observable state for a paged list of the user's articles, filtered by status and
 * query. reload cancels the load it started last and restarts at page 1, optionally after a 400 ms
 * pause, while more fetches nextPage when one exists and no load is running. load replaces the
 * list for page 1 and appends for later pages. delete removes an article on the server, then
 * locally, and reports the result in a toast.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.data.ArticleSummary
import `in`.ralmevex.reporter.graph
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PostsViewModel(private val app: Application) : AndroidViewModel(app) {
    private val repo = app.graph.repo
    /**
     * Only loads started by reload are stored here, so reload can cancel them.
     */
    private var job: Job? = null

    val items = mutableStateListOf<ArticleSummary>()
    var status by mutableStateOf<String?>(null)
    var query by mutableStateOf("")
    var loading by mutableStateOf(false)
    var error by mutableStateOf<String?>(null)
    var nextPage by mutableStateOf<Int?>(null)

    fun reload(debounce: Boolean = false) {
        job?.cancel()
        job = viewModelScope.launch {
            // Wait briefly so rapid query changes only trigger one load
            if (debounce) delay(400)
            load(1)
        }
    }

    fun more() {
        val p = nextPage ?: return
        // The loading check stops a second page request while one is running.
        if (!loading) viewModelScope.launch { load(p) }
    }

    private suspend fun load(page: Int) {
        loading = true; error = null
        try {
            val r = repo.myArticles(status, query, page)
            // The list is cleared only after the fetch succeeds, so a failed reload keeps the old
            // items on screen.
            if (page == 1) items.clear()
            items.addAll(r.data)
            // A null value makes more() return early, which ends paging.
            nextPage = r.nextPage
        } catch (e: AppError) {
            error = messageFor(app, e)
        } finally {
            loading = false
        }
    }

    fun delete(a: ArticleSummary) {
        viewModelScope.launch {
            try {
                repo.deleteArticle(a.id)
                items.remove(a)
                Toast.makeText(app, R.string.deleted, Toast.LENGTH_SHORT).show()
            } catch (e: AppError) {
                Toast.makeText(app, messageFor(app, e), Toast.LENGTH_LONG).show()
            }
        }
    }
}
