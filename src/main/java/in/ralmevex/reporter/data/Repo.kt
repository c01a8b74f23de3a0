/*
 * Wraps the network Api, the stored Session and the Outbox in suspend calls. Sign-in goes through
 * finishLogin, which either keeps a two-factor challenge for verifyCode or saves the token and
 * user. Sign-out clears the session, the queued outbox items and the WebView cookies. send walks a
 * queued Submission through photo uploads, a video upload and then the article create or update,
 * saving each finished step to the outbox and publishing progress through outbox.progress. Network
 * failures in those steps pass through retrying, which gives up to three attempts.
 */
package `in`.ralmevex.reporter.data

import android.os.Build
import android.webkit.CookieManager
import java.io.File
import kotlinx.coroutines.delay
import okhttp3.MultipartBody

class Repo(
    private val api: Api,
    private val session: Session,
    private val outbox: Outbox
) {
    // Challenge from the first leg of a two-factor sign-in, held in memory only.
    var pendingChallenge: String? = null
        private set

    val deviceName: String
        get() = listOf(Build.MANUFACTURER, Build.MODEL).joinToString(" ").trim()

    // ---------- auth ----------

    suspend fun login(email: String, password: String): Boolean {
        val response = call { api.login(LoginRequest(email.trim(), password, deviceName)) }
        return finishLogin(response)
    }

    /** Returns true once the code is accepted and a session exists. */
    suspend fun verifyCode(code: String): Boolean {
        // Only valid after login returned false and left a challenge; otherwise it fails straight
        // away with AppError(null).
        val challenge = pendingChallenge ?: throw AppError(null)
        val response = call { api.twoFactor(TwoFactorRequest(challenge, code.trim(), deviceName)) }
        return finishLogin(response)
    }

    fun cancelTwoFactor() { pendingChallenge = null }

    private fun finishLogin(response: LoginResponse): Boolean {
        // The two-factor branch returns false without a session. If the server sends no challenge,
        // pendingChallenge becomes null and a later verifyCode fails.
        if (response.twoFactor) {
            pendingChallenge = response.challenge
            return false
        }
        // The challenge is cleared before the token checks, so an incomplete response still drops
        // the old challenge.
        pendingChallenge = null

        val token = response.token ?: throw AppError(null)
        val user = response.user ?: throw AppError(null)
        session.save(token, user)
        return true
    }

    suspend fun refreshMe() {
        session.update(call { api.me() }.user)
    }

    suspend fun logout() {
        // Best effort — the local sign-out happens even if the server call fails.
        runCatching { api.logout() }
        forget()
    }

    suspend fun logoutAll() {
        // call throws on failure, so forget is skipped and the local session stays signed in,
        // unlike logout.
        call { api.logoutAll() }
        forget()
    }

    private fun forget() {
        session.clear()
        // Queued articles go with the account.
        for (item in outbox.items.value) outbox.delete(item.id)

        // Clear the WebView's cookies as well.
        CookieManager.getInstance().apply {
            removeAllCookies(null)
        }
    }

    /** A URL for [path] the WebView can open signed in, or null if the request fails. */
    suspend fun webSessionUrl(path: String): String? = try {
        // Only AppError becomes null; any other exception still propagates.
        call { api.webSession(WebSessionRequest(path)) }.url
    } catch (e: AppError) {
        null
    }

    // Writing / editing
    suspend fun dashboard() = call { api.dashboard() }.data
    suspend fun categories() = call { api.categories() }.data
    /**
     * A blank search query is sent as null.
     */
    suspend fun myArticles(status: String?, q: String?, page: Int): ArticleList =
        call { api.articles(status, q?.ifBlank { null }, page) }

    suspend fun article(id: Int) = call { api.article(id) }.data
    suspend fun deleteArticle(id: Int) { call { api.deleteArticle(id) } }

    // Reviewing
    suspend fun pending(page: Int) = call { api.pending(page) }
    suspend fun pendingItem(id: Int) = call { api.pendingItem(id) }.data
    suspend fun approve(id: Int) { call { api.approve(id) } }
    suspend fun reject(id: Int, reason: String?) {
        call { api.reject(id, ReasonRequest(reason)) }
    }

    // ---------- publishing, resumably ----------

    /**
     * Send a queued article, continuing from wherever it last stopped.
     *
     * [onUpdate] receives the article after each completed step, and each step is saved
     * to the outbox before the next one starts, so uploaded photos are not sent again.
     */
    suspend fun send(start: Submission, onUpdate: (Submission) -> Unit = {}): ArticleDetail {
        // item is replaced after every step, so later steps and the final request see the ids
        // already obtained.
        var item = start

        // ---- photos ----
        val total = item.photos.size
        item.photos.forEachIndexed { index, photo ->
            if (photo.mediaId == null) {
                val media = retrying {
                    upload(item.id, Progress.Step.PHOTO, index + 1, total, File(photo.path)) {
                        api.uploadPhoto(it)
                    }
                }
                // Only the uploaded photo's slot changes; the list is copied so the earlier
                // Submission is left untouched.
                item = item.copy(
                    photos = item.photos.toMutableList().also { list ->
                        list[index] = photo.copy(mediaId = media.id)
                    }
                )
                outbox.save(item)
                onUpdate(item)
            }
        }

        // ---- video ----
        item.videoPath?.let { path ->
            if (item.videoUrl == null) {
                val video = retrying {
                    upload(item.id, Progress.Step.VIDEO, 1, 1, File(path)) { api.uploadVideo(it) }
                }
                item = item.copy(videoUrl = video.url)
                outbox.save(item)
                onUpdate(item)
            }
        }

        // ---- the story itself ----
        outbox.progress.value = Progress(item.id, Progress.Step.STORY)

        // An uploaded video is appended to the body as a [video:...] marker.
        val body = buildString {
            append(item.body)
            // Example: body "<p>Hi</p>" with videoUrl "v1" becomes "<p>Hi</p><p>[video:v1]</p>".
            item.videoUrl?.let { append("<p>[video:").append(it).append("]</p>") }
        }

        val request = ArticleRequest(
            item.title.trim(),
            body,
            item.status,
            item.categoryId,
            item.tags,
            item.videoLink.trim().ifEmpty { null },
            item.publishedAt,
            item.photos.mapNotNull { it.mediaId },
            item.removeFeatured,
            item.removeGallery,
        )

        val result = try {
            retrying {
                call {
                    val existing = item.articleId
                    // Without an articleId a new article is created, keyed by the submission id;
                    // otherwise the existing article is updated.
                    if (existing == null) api.createArticle(request, item.id)
                    else api.updateArticle(existing, request)
                }
            }
        } catch (e: Throwable) {
            // Progress is cleared before rethrowing, so a failed send does not leave a step
            // showing.
            outbox.progress.value = null
            throw e
        }

        outbox.progress.value = null
        return result.data
    }

    // ---------- uploads ----------

    private suspend fun <T> upload(
        submissionId: String,
        step: Progress.Step,
        index: Int,
        total: Int,
        file: File,
        block: suspend (MultipartBody.Part) -> T,
    ): T {
        // Progress starts at fraction 0, and FileBody's callback then replaces it with each new
        // fraction f.
        outbox.progress.value = Progress(submissionId, step, index, total, 0f)
        val body = FileBody(file, mime(file.name)) { f ->
            outbox.progress.value = Progress(submissionId, step, index, total, f)
        }
        // The file goes in a multipart form field named "file".
        return call { block(MultipartBody.Part.createFormData("file", file.name, body)) }
    }

    /**
     * Network failures are retried twice with a doubling delay starting at two seconds;
     * any other error is thrown at once.
     */
    private suspend fun <T> retrying(block: suspend () -> T): T {
        // Timing: a first network failure waits 2 s, a second waits 4 s, and a third attempt's
        // error propagates.
        var delayMs = 2_000L
        repeat(2) {
            try {
                return block()
            } catch (e: AppError) {
                // Only AppError is caught. Other exception types leave the loop immediately.
                if (!e.network) throw e
                delay(delayMs)
                delayMs *= 2
            }
        }
        // The last attempt throws whatever it fails with.
        return block()
    }
}
