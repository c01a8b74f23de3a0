/*
 * Serializable page of pending items, where the JSON key next_page maps to nextPage and decodes as
 * null when absent.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PendingList(
    val data: List<PendingItem>,
    @SerialName("next_page") val nextPage: Int? = null
)
