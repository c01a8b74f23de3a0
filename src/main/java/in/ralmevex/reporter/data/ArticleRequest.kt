/*
 * Holds the article fields sent by the reporter app, mapped by kotlinx.serialization to snake_case
 * keys where names differ.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only title, body and status must be given; the other fields default to null, an empty string or
 * list, or false.
 */
@Serializable
data class ArticleRequest(
    val title: String,
    val body: String,
    val status: String,
    @SerialName("category_id") val categoryId: Int? = null,
    val tags: String = "",
    @SerialName("video_url") val videoUrl: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
    @SerialName("media_ids") val mediaIds: List<Int> = emptyList(),
    @SerialName("remove_featured") val removeFeatured: Boolean = false,
    @SerialName("remove_gallery") val removeGallery: List<Int> = emptyList()
)
