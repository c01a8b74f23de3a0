package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

/**
 * Serializable envelope that wraps a single queued [PendingItem] payload.
 */
@Serializable
data class PendingEnvelope(val data: PendingItem)
