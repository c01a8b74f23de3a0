/*
 * Holds five serializable status counts, each defaulting to zero when omitted during decoding.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class MyCounts(
    val draft: Int = 0,
    val pending: Int = 0,
    val published: Int = 0,
    val scheduled: Int = 0,
    val rejected: Int = 0,
)
