/*
 * Serializable photo record pairing a numeric id with its url string.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class Photo(val id: Int, val url: String)
