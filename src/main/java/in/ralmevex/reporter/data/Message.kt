/*
 * Serializable reply that carries only a message, as logout, delete, approve and reject answer, and
 * also the error body of a failed call: a message and, for validation failures, field errors.
 */
package `in`.ralmevex.reporter.data

import kotlinx.serialization.Serializable

/**
 * errors maps a field name to its messages, e.g. {"title": ["The title is required."]}; absent when
 * the reply has none.
 */
@Serializable
data class Message(
    val message: String? = null,
    val errors: Map<String, List<String>>? = null,
)
