/*
 * Provides one shared, lenient JSON configuration used for API error bodies and outbox files.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.json.Json

object Net {
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        encodeDefaults = true
    }
}
