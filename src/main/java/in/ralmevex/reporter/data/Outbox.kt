/*
 * Stores each queued submission as its own JSON file named by id, and rebuilds the list from disk
 * after every save or delete so the flow reflects storage. Save, get and delete synchronize on the
 * instance.
 */
package `in`.ralmevex.reporter.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Durable queue of offline submissions, mirrored to JSON files in app storage and exposed as a flow. */
class Outbox(context: Context) {
    private val dir = File(context.filesDir, "outbox").apply { mkdirs() }
    private val _items = MutableStateFlow(read())

    /** Live list of queued submissions, oldest first. */
    val items: StateFlow<List<Submission>> = _items

    val progress = MutableStateFlow<Progress?>(null)

    @Synchronized
    fun save(s: Submission) {
        File(dir, "${s.id}.json").writeText(Net.json.encodeToString(Submission.serializer(), s))
        _items.value = read()
    }

    @Synchronized
    fun get(id: String): Submission? = read().firstOrNull { it.id == id }

    @Synchronized
    fun delete(id: String, removeFiles: Boolean = true) {
        // Read before the JSON file is deleted, since the photo and video paths come only from the
        // stored record.
        val item = get(id)
        File(dir, "$id.json").delete()
        if (removeFiles && item != null) {
            item.photos.forEach { File(it.path).delete() }
            item.videoPath?.let { File(it).delete() }
        }
        _items.value = read()
    }

    /**
     * Files that fail to decode are skipped rather than failing the read; order follows file
     * modification time.
     */
    private fun read(): List<Submission> =
        (dir.listFiles { f -> f.extension == "json" } ?: emptyArray())
            .sortedBy { it.lastModified() }
            .mapNotNull { runCatching { Net.json.decodeFromString(Submission.serializer(), it.readText()) }.getOrNull() }
}
