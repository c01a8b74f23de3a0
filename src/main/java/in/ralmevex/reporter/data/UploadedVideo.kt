/*
 * Serializable wrapper holding a single url string, keyed by its property name.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class UploadedVideo(
    val url: String,
)
