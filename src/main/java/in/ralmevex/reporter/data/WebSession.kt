/*
 * Serializable wrapper carrying one url string, which has no default and must be present.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class WebSession(val url: String)
