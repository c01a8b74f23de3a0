/*
 * Holds one pending item for kotlinx.serialization, where only id and title must be present.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The snake-case keys video_url and submitted_at map to camel-case properties; absent keys become
 * null, or an empty gallery list.
 */
@Serializable
data class PendingItem(
    val id: Int,
    val title: String,
    val excerpt: String? = null,
    val author: String? = null,
    val category: String? = null,
    val image: String? = null,
    val body: String? = null,
    @SerialName("video_url")
    val videoUrl: String? = null,
    val gallery: List<String> = emptyList(),
    @SerialName("submitted_at")
    val submittedAt: String? = null,
)
