/*
 * Wraps Dashboard under a required top-level data key in the JSON.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class DashboardEnvelope(val data: Dashboard)
