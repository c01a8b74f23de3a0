/*
 * Holds decoded dashboard data: a required mine field and an approval count that stays null when
 * absent.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Dashboard(
    val mine: MyCounts,
    // Number of items waiting for approval; null when the server omits it.
    @SerialName("waiting_for_approval") val waitingForApproval: Int? = null,
)
