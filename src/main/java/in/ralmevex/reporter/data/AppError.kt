package `in`.ralmevex.reporter.data

/**
 * Normalized error for the UI: the server's message, whether the failure
 * was a network one, validation field errors when present, and a numeric code.
 */
class AppError(
    val serverMessage: String?,
    val network: Boolean = false,
    val fields: Map<String, List<String>> = emptyMap(),
    val code: Int = 0,
) : Exception(serverMessage)
