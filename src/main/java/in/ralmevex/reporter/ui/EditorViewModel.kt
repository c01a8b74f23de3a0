/*
 * ViewModel behind the article editor screen. It loads categories, then fills the form from the
 * first source that applies: a queued outbox submission when resumeId is set, the server article
 * when articleId is positive, or otherwise the local draft.json file. The media methods prepare
 * photos and video into local files off the main thread and record which existing server images
 * the user removed. snapshot turns the form into a Submission that autosave writes to disk and
 * save stores in the outbox and then sends. Compose reads the state fields directly, and one-shot
 * messages go out through a buffered channel.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.graph
import `in`.ralmevex.reporter.data.AppError
import `in`.ralmevex.reporter.data.Category
import `in`.ralmevex.reporter.data.MediaPrep
import `in`.ralmevex.reporter.data.Net
import `in`.ralmevex.reporter.data.PhotoItem
import `in`.ralmevex.reporter.data.SendWorker
import `in`.ralmevex.reporter.data.Submission
import java.io.File
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * A positive articleId means an existing article is being edited, and a non-null resumeId names an
 * outbox entry to reopen.
 */
class EditorViewModel(
    private val app: Application,
    private val articleId: Int,
    private val resumeId: String?,
) : AndroidViewModel(app) {

    private val graph = app.graph
    private val repo = graph.repo
    /**
     * The user is read once at construction, so photo and video limits and statuses do not follow
     * later session changes.
     */
    private val user = graph.session.user.value
    private val draftFile = File(app.filesDir, "draft.json")
    /** The autosave write in flight, cancelled when the draft is deleted so it cannot bring it back. */
    private var draftWrite: Job? = null
    /**
     * Reusing resumeId keeps snapshot and the outbox delete calls pointed at the same entry when a
     * queued submission is reopened.
     */
    private var submissionId = resumeId ?: UUID.randomUUID().toString()

    /** UI state, exposed to Compose. */
    var loading by mutableStateOf(true)
    var loadError by mutableStateOf<String?>(null)
    var busy by mutableStateOf(false)
    var preparing by mutableStateOf(false)

    var title by mutableStateOf("")
    var categoryId by mutableStateOf<Int?>(null)
    var tags by mutableStateOf("")
    var videoLink by mutableStateOf("")
    /**
     * For example, statuses ["draft","pending"] start the form at "pending".
     */
    var status by mutableStateOf(preferredStatus(user?.statuses.orEmpty()))
    var scheduledAt by mutableStateOf<LocalDateTime?>(null)
    var initialBody by mutableStateOf("")
    var unsupported by mutableStateOf(false)
    var restoredDraft by mutableStateOf(false)

    var categories by mutableStateOf<List<Category>>(emptyList())
    /**
     * Falls back to draft and pending when the user has no statuses.
     */
    var allowedStatuses by mutableStateOf(user?.statuses.orEmpty().ifEmpty {
        listOf("draft", "pending")
    })

    val existing = mutableStateListOf<ExistingPhoto>()
    /**
     * These removal records only reach the server through snapshot, as removeGallery and
     * removeFeatured.
     */
    private val removedGallery = mutableListOf<Int>()
    private var removedFeatured = false
    val photos = mutableStateListOf<PhotoItem>()
    var videoPath by mutableStateOf<String?>(null)
    private var videoUrl: String? = null

    /**
     * Counts both kept server images and new photos against the limit, so a maximum of 4 with 1
     * existing and 2 new photos leaves 1 slot. The result can go below zero, and addPhotos treats
     * anything up to zero as full.
     */
    val photoSlots: Int
        get() = (user?.limits?.maxPhotos ?: 4) - existing.size - photos.size

    val isEdit: Boolean get() = articleId > 0

    /** One-shot events (messages, completion) for the screen. */
    private val eventChannel = Channel<EditorEvent>(Channel.BUFFERED)

    /**
     * receiveAsFlow hands each event to only one collector.
     */
    fun eventsFlow(): Flow<EditorEvent> = eventChannel.receiveAsFlow()

    init {
        viewModelScope.launch {
            try {
                // If categories fail to load, the list is left empty and loading continues.
                categories = runCatching { repo.categories() }.getOrDefault(emptyList())
                when {
                    // If the outbox has no entry for resumeId, the form stays empty without an
                    // error.
                    resumeId != null -> graph.outbox.get(resumeId)?.let { restore(it) }
                    articleId > 0 -> loadArticle()
                    draftFile.exists() -> {
                        val saved = runCatching {
                            Net.json.decodeFromString<Submission>(draftFile.readText())
                        }.getOrNull()
                        if (saved != null) {
                            restore(saved)
                            restoredDraft = true
                        }
                    }
                }
            } catch (e: AppError) {
                // Only an AppError sets loadError, and finally clears loading whatever the
                // outcome.
                loadError = messageFor(app, e)
            } finally {
                loading = false
            }
        }
    }

    private suspend fun loadArticle() {
        val d = repo.article(articleId)
        // Other formats stop here with an error, before any field is filled.
        if (d.format != "article") {
            loadError = app.getString(R.string.format_web_only)
            return
        }
        title = d.title
        categoryId = d.categoryId
        tags = d.tags
        videoLink = d.videoUrl.orEmpty()
        val allowed = d.allowedStatuses
        // A rejected article goes back as pending.
        val current = d.status.let { if (it == "rejected") "pending" else it }
        // If the server does not allow the current status, the first allowed one is used. For
        // example, "pending" with allowed ["draft"] becomes "draft", and an empty list gives
        // "draft".
        status = if (current in allowed) current else allowed.firstOrNull() ?: "draft"
        // An empty server list keeps the user-based statuses.
        allowedStatuses = allowed.ifEmpty { allowedStatuses }
        initialBody = d.body.orEmpty()
        unsupported = HtmlCodec.hasUnsupported(d.body)
        // The featured image has a null galleryIndex and gallery images keep their position, which
        // lets removeExisting tell them apart.
        d.featured?.let { existing.add(ExistingPhoto(it.url, null)) }
        d.gallery.forEachIndexed { index, url -> existing.add(ExistingPhoto(url, index)) }
        if (d.status == "scheduled" && d.publishedAt != null) {
            // The server's offset timestamp is converted to device-local time, and a value that
            // cannot be parsed leaves no date.
            scheduledAt = runCatching {
                OffsetDateTime.parse(d.publishedAt)
                    .atZoneSameInstant(ZoneId.systemDefault())
                    .toLocalDateTime()
            }.getOrNull()
        }
    }

    private fun restore(s: Submission) {
        submissionId = s.id
        title = s.title
        categoryId = s.categoryId
        tags = s.tags
        videoLink = s.videoLink
        status = s.status
        initialBody = s.body
        scheduledAt = s.publishedAt?.let {
            // Parsed with STAMP, the same format snapshot writes.
            runCatching { LocalDateTime.parse(it, STAMP) }.getOrNull()
        }
        // Photos and video whose local files no longer exist are dropped.
        photos.addAll(s.photos.filter { File(it.path).exists() })
        videoPath = s.videoPath?.takeIf { File(it).exists() }
        videoUrl = s.videoUrl
        removedFeatured = s.removeFeatured
        removedGallery.addAll(s.removeGallery)
    }

    // ── Media ──────────────────────────────────────────────────

    fun addPhotos(uris: List<Uri>) {
        // Slots are counted before the coroutine starts. Extra URIs are ignored and the user is
        // told once.
        val slots = photoSlots
        if (slots <= 0) {
            say(app.getString(R.string.photo_too_many)); return
        }
        viewModelScope.launch {
            preparing = true
            try {
                // Photos are prepared one at a time. A failure stops the rest, but photos already
                // added stay in the list.
                uris.take(slots).forEach { uri ->
                    val path = withContext(Dispatchers.IO) { MediaPrep.photo(app, uri).absolutePath }
                    photos.add(PhotoItem(path))
                }
                if (uris.size > slots) say(app.getString(R.string.photo_too_many))
            } catch (_: Exception) {
                say(app.getString(R.string.error_generic))
            } finally {
                preparing = false
            }
        }
    }

    fun removeNewPhoto(p: PhotoItem) {
        photos.remove(p)
        // Deletes the prepared local copy.
        File(p.path).delete()
    }

    fun removeExisting(p: ExistingPhoto) {
        existing.remove(p)
        if (p.galleryIndex == null) removedFeatured = true else removedGallery.add(p.galleryIndex)
    }

    fun setVideo(uri: Uri) {
        viewModelScope.launch {
            preparing = true
            try {
                val file = withContext(Dispatchers.IO) { MediaPrep.video(app, uri) }
                val cap = user?.limits?.videoMb ?: 60
                // The size is checked after preparation. An oversized file is deleted and the
                // previous video is kept.
                if (MediaPrep.sizeMb(file) > cap) {
                    file.delete()
                    say(app.getString(R.string.video_too_big, cap))
                    return@launch
                }
                // The old file is deleted only once the new one is accepted. Clearing videoUrl
                // drops any upload recorded for the old video.
                videoPath?.let { File(it).delete() }
                videoPath = file.absolutePath
                videoUrl = null
            } catch (_: Exception) {
                say(app.getString(R.string.error_generic))
            } finally {
                preparing = false
            }
        }
    }

    fun removeVideo() {
        videoPath?.let { File(it).delete() }
        videoPath = null
        videoUrl = null
    }

    // ── Draft ──────────────────────────────────────────────────

    private fun snapshot(body: String) = Submission(
        id = submissionId,
        userId = user?.id ?: 0,
        articleId = articleId.takeIf { it > 0 },
        title = title,
        body = body,
        categoryId = categoryId,
        tags = tags,
        videoLink = videoLink,
        status = status,
        publishedAt = scheduledAt?.format(STAMP).takeIf { status == "scheduled" },
        photos = photos.toList(),
        removeFeatured = removedFeatured,
        removeGallery = removedGallery.toList(),
        videoPath = videoPath,
        videoUrl = videoUrl,
    )

    /** Writes the draft of a new article to disk in the background. */
    fun autosave(body: String) {
        // Only new, non-resumed articles are autosaved. Skipping while loading stops an early call
        // with an empty form from reaching the delete below and removing the draft before init
        // restores it.
        if (isEdit || resumeId != null || loading) return
        if (title.isBlank() && body.isBlank()) {
            deleteDraft(); return
        }
        draftWrite?.cancel()
        // One write at a time, and none once cancelled.
        draftWrite = viewModelScope.launch(Dispatchers.IO) {
            synchronized(draftFile) { if (isActive) draftFile.writeText(Net.json.encodeToString(snapshot(body))) }
        }
    }

    /** Only a new, non-resumed article owns the draft, as in autosave; an edit leaves it. */
    private fun deleteDraft() {
        if (isEdit || resumeId != null) return
        draftWrite?.cancel()
        synchronized(draftFile) { draftFile.delete() }
    }

    fun clearDraft() {
        deleteDraft()
        // Deletes the files of new photos and the video before clearing the lists.
        photos.toList().forEach { File(it.path).delete() }
        photos.clear()
        removeVideo()
        title = ""
        tags = ""
        videoLink = ""
        categoryId = null
        // Status is reset from the current allowedStatuses, not the user's original list.
        status = preferredStatus(allowedStatuses)
        scheduledAt = null
        initialBody = ""
        restoredDraft = false
    }

    // ── Save / submit / offline ────────────────────────────────

    fun save(body: String) {
        // The checks run in order and only the first failure is reported.
        if (title.isBlank()) {
            say(app.getString(R.string.title_needed)); return
        }
        if (HtmlCodec.isBlank(body)) {
            say(app.getString(R.string.body_needed)); return
        }
        if (status == "scheduled" && scheduledAt == null) {
            say(app.getString(R.string.pick_date)); return
        }
        val s = snapshot(body)
        // The submission is stored in the outbox before sending, so a failure partway through
        // still leaves it queued.
        graph.outbox.save(s)
        viewModelScope.launch {
            busy = true
            try {
                // The callback applies upload progress to the form while sending runs.
                repo.send(s) { updated -> syncUploads(updated) }
                graph.outbox.delete(s.id)
                deleteDraft()
                eventChannel.send(
                    EditorEvent.Done(
                        if (status == "pending") R.string.saved_pending else R.string.saved_ok
                    )
                )
            } catch (e: AppError) {
                if (e.network) {
                    // Network failure: the submission stays in the outbox for the background worker.
                    deleteDraft()
                    SendWorker.enqueue(app)
                    eventChannel.send(EditorEvent.Done(R.string.saved_offline))
                } else {
                    // Other errors remove the outbox entry but keep its media files, so the user
                    // can fix the problem and save again.
                    graph.outbox.delete(s.id, removeFiles = false)
                    eventChannel.send(EditorEvent.Message(messageFor(app, e)))
                }
            } finally {
                busy = false
                // Clears the shared progress value whatever the outcome.
                graph.outbox.progress.value = null
            }
        }
    }

    /** Applies the upload state reported while sending to the local photo list and video URL. */
    private fun syncUploads(s: Submission) {
        // An entry is replaced only if the same path is still at that index. If the user removed
        // photo 0 during the send, the later entries no longer line up and are skipped.
        s.photos.forEachIndexed { i, p ->
            if (i < photos.size && photos[i].path == p.path) photos[i] = p
        }
        videoUrl = s.videoUrl
    }

    private fun say(text: String) {
        // trySend does not suspend, so it can be called outside coroutines. The buffered channel
        // holds messages until the screen collects them.
        eventChannel.trySend(EditorEvent.Message(text))
    }

    companion object {
        /**
         * Local time with no zone. It is used for both writing and parsing publishedAt in drafts.
         */
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        /**
         * "published" is preferred over "pending". For example, ["pending","draft"] gives
         * "pending", and an empty list gives "draft".
         */
        fun preferredStatus(allowed: List<String>): String =
            listOf("published", "pending").firstOrNull { it in allowed } ?: "draft"
    }
}
