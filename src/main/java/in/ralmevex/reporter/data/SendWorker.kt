/*
 * Background job that sends queued outbox submissions through the repository once a network
 * connection exists. It returns at once when logged out. Otherwise it deletes items whose userId
 * differs from the current user, or every item if no user is known. It then tries each item that
 * has no stored error. Sent items are deleted. A network failure makes the whole job retry with
 * exponential backoff, while any other failure is saved as the item's error so later runs skip it.
 */
package `in`.ralmevex.reporter.data

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import `in`.ralmevex.reporter.ReporterApp
import java.util.concurrent.TimeUnit

class SendWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val graph = (applicationContext as ReporterApp).graph
        // When logged out, the outbox is left untouched and the job reports success, so it is not
        // retried.
        if (!graph.session.loggedIn) return Result.success()

        val uid = graph.session.user.value?.id
        graph.outbox.items.value.filter { uid == null || it.userId != uid }
            .forEach { graph.outbox.delete(it.id) }

        var anyDeferred = false
        for (s in graph.outbox.items.value.filter { it.error == null }) {
            try {
                graph.repo.send(s)
                graph.outbox.delete(s.id)
            } catch (e: AppError) {
                if (e.network) {
                    anyDeferred = true
                } else {
                    // Re-reads the item so changes saved during the send are kept, and falls back
                    // to the sent snapshot if the item is gone; a missing server message is stored
                    // as "?".
                    val latest = graph.outbox.get(s.id) ?: s
                    graph.outbox.save(latest.copy(error = e.serverMessage ?: "?"))
                }
            }
        }
        // Resets the shared progress value to null once the pass ends, whatever the outcome.
        graph.outbox.progress.value = null
        // Network failures back off and retry; other failures are stored on the item.
        return if (anyDeferred) Result.retry() else Result.success()
    }

    companion object {
        private const val UNIQUE = "outbox"

        /** Enqueues the unique outbox send, replacing any pending one. */
        fun enqueue(context: Context) {
            // The job waits for a connected network, and its retries start at a 30-second delay
            // that grows exponentially.
            val req = OneTimeWorkRequest.Builder(SendWorker::class.java)
                .setConstraints(
                    Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 30, TimeUnit.SECONDS)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE, ExistingWorkPolicy.REPLACE, req)
        }
    }
}
