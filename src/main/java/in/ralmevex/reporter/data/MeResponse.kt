/*
 * Wraps one user object; decoding fails when user is absent.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(val user: User)
