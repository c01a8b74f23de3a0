/*
 * Serializable photo record with id and url; a missing thumb key decodes as null.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class UploadedPhoto(
    val id: Int,
    val url: String,
    val thumb: String? = null,
)
