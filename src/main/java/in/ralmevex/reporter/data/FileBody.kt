/*
 * Streams a file as an OkHttp request body and reports upload progress after each chunk is written
 * to the sink.
 */
package `in`.ralmevex.reporter.data

import java.io.File
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.source

/**
 * A RequestBody that streams a file and reports write progress (0.0–1.0).
 */
class FileBody(
    private val file: File,
    private val type: MediaType?,
    private val onProgress: (Float) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? = type
    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        // Coerced to at least one so the division never uses zero; an empty file reads -1 at once
        // and reports no progress.
        val total = file.length().coerceAtLeast(1L)
        file.source().use { source ->
            val buffer = Buffer()
            var written = 0L
            var read: Long
            // Reads up to 16384 bytes per pass until the source returns -1 at end of file.
            while (source.read(buffer, 16384L).also { read = it } != -1L) {
                sink.write(buffer, read)
                written += read
                // A 40000-byte file read in full chunks reports about 0.41, then 0.82, then 1.0.
                onProgress(written.toFloat() / total.toFloat())
            }
        }
    }
}
