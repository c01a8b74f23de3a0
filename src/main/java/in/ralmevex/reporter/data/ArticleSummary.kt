/*
 * One row of the user's article list, decoded by kotlinx.serialization with snake_case keys renamed
 * to camelCase properties.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, title and status must be present; canEdit is false for an article the app may not open
 * in the editor.
 */
@Serializable
data class ArticleSummary(
    val id: Int,
    val title: String,
    val status: String,
    val excerpt: String? = null,
    val image: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
    @SerialName("can_edit") val canEdit: Boolean = true,
)
