/*
 * Decoded login reply in which every field is optional.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent JSON keys decode; two_factor maps to twoFactor.
 */
@Serializable
data class LoginResponse(
    val token: String? = null,
    val user: User? = null,
    @SerialName("two_factor") val twoFactor: Boolean = false,
    val challenge: String? = null,
)
