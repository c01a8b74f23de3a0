/*
 * Holds five boolean flags that are read or written through kotlinx.serialization.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key choose_date maps onto chooseDate.
 */
@Serializable
data class Can(
    val create: Boolean,
    val publish: Boolean,
    val approve: Boolean,
    val upload: Boolean,
    @SerialName("choose_date") val chooseDate: Boolean
)
