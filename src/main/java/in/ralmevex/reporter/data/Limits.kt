/*
 * Decodes upload limits from snake_case JSON keys; all three fields are required, so a missing key
 * fails decoding.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Limits(
    @SerialName("max_photos") val maxPhotos: Int,
    @SerialName("photo_mb") val photoMb: Int,
    @SerialName("video_mb") val videoMb: Int,
)
