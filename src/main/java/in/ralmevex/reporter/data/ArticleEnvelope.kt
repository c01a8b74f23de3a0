/*
 * Serializable payload wrapping one ArticleDetail; decoding fails if data is absent, while message
 * defaults to null.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

@Serializable
data class ArticleEnvelope(
    val message: String? = null,
    val data: ArticleDetail,
)
