/*
 * Models one article's full record, decoded by kotlinx.serialization, with snake_case JSON keys
 * renamed to camelCase properties.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and status must be present; absent keys take their defaults, so a missing format
 * becomes article and missing lists become empty.
 */
@Serializable
data class ArticleDetail(
    val id: Int,
    val title: String,
    val status: String,
    val format: String = "article",
    val excerpt: String? = null,
    val body: String? = null,
    @SerialName("category_id") val categoryId: Int? = null,
    val tags: String = "",
    @SerialName("video_url") val videoUrl: String? = null,
    val featured: Photo? = null,
    val gallery: List<String> = emptyList(),
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("allowed_statuses") val allowedStatuses: List<String> = emptyList(),
)
