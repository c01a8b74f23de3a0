/*
 * Serializable pair of an integer id and a name.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class Category(
    val id: Int,
    val name: String
)
