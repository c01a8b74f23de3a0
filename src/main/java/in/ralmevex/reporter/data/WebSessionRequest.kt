/*
 * Serializable request body naming the site path that a web session should open.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class WebSessionRequest(val path: String)
