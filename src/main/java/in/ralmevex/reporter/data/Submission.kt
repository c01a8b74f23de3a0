/*
 * Holds one article submission as an immutable record: text fields, category, publish status,
 * attached photos and video, pending removals of existing media, and an error message. Every
 * property except id has a default, so an instance can be built from an id alone.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

/**
 * Because every property but id has a default, kotlinx.serialization treats them as optional when
 * decoding, so input carrying only an id decodes to a draft with empty text and no media.
 */
@Serializable
data class Submission(
    val id: String,
    val userId: Int = 0,

    val articleId: Int? = null,

    val title: String = "",
    val body: String = "",
    val categoryId: Int? = null,
    val tags: String = "",
    val videoLink: String = "",

    val status: String = "draft",
    val publishedAt: String? = null,

    val photos: List<PhotoItem> = emptyList(),

    /** Whether the current featured photo should be removed. */
    val removeFeatured: Boolean = false,

    /** IDs of gallery items to remove. */
    val removeGallery: List<Int> = emptyList(),

    // --- Video ---

    /** Local path to an attached video file, or null when none is attached. */
    val videoPath: String? = null,

    val videoUrl: String? = null,

    // --- State ---
    val error: String? = null
)
