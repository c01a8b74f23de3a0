/*
 * Serializable path entry whose mediaId decodes as null when the input omits it.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class PhotoItem(val path: String, val mediaId: Int? = null)
