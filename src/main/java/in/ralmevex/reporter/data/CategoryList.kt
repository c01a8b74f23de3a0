/*
 * Wraps a Category list found under the serialized key data.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class CategoryList(
    val data: List<Category>
)
