/*
 * Provides one shared, lenient JSON configuration used for API error bodies and outbox files.
 * Wraps suspend API calls so HTTP failures become an AppError carrying the server's decoded
 * message, field errors and status code, while IO failures become a network-flagged AppError; also
 * maps file extensions to media types.
 */
package `in`.ralmevex.reporter.data

import java.io.IOException
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import retrofit2.HttpException

object Net {
    val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
        coerceInputValues = true
        encodeDefaults = true
    }
}

/** Runs an API call, converting HTTP/IO failures into [AppError]. */
suspend fun <T> call(block: suspend () -> T): T {
    try {
        return block()
    } catch (e: HttpException) {
        // Any failure reading or decoding the error body gives null, so a non-JSON body still
        // yields an AppError.
        val parsed = runCatching {
            e.response()?.errorBody()?.string()?.let { Net.json.decodeFromString(Message.serializer(), it) }
        }.getOrNull()
        // Prefers the first message of the first field error, for example errors {title:
        // ["Required"]} gives "Required", otherwise the top-level message.
        val first = parsed?.errors?.values?.firstOrNull()?.firstOrNull() ?: parsed?.message
        throw AppError(first, network = false, fields = parsed?.errors ?: emptyMap(), code = e.code())
    } catch (e: IOException) {
        throw AppError(null, network = true)
    }
}

/** Derive a MIME type from a media file's extension. */
fun mime(name: String): MediaType = when (name.substringAfterLast('.', "").lowercase()) {
    "png" -> "image/png"
    "webp" -> "image/webp"
    "jpg", "jpeg" -> "image/jpeg"
    "mp4", "m4v" -> "video/mp4"
    "mov" -> "video/quicktime"
    "webm" -> "video/webm"
    else -> "application/octet-stream"
}.toMediaType()
