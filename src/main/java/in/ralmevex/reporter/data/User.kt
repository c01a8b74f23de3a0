/*
 * Serializable user record: role, last_login_at and statuses may be absent and fall back to null
 * or an empty list, but can and limits must be present.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class User(
    val id: Int,
    val name: String,
    val email: String,
    val role: String? = null,
    @SerialName("last_login_at") val lastLoginAt: String? = null,
    val can: Can,
    val statuses: List<String> = emptyList(),
    val limits: Limits,
)
