/*
 * One decoded page of article summaries, with an optional next-page number.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArticleList(
    val data: List<ArticleSummary>,
    @SerialName("next_page")
    val nextPage: Int? = null,
)
