/*
 * Serializable body holding a single reason string, encoded with kotlinx.serialization.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class ReasonRequest(val reason: String?)
