/*
 * Serializable request body pairing a challenge with its code; deviceName is written as
 * device_name.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TwoFactorRequest(
    val challenge: String,
    val code: String,
    @SerialName("device_name") val deviceName: String,
)
