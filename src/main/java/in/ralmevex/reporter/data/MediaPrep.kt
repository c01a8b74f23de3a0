/*
 * Turns picked or captured media into files the outbox owns under filesDir/media: photos are
 * decoded, scaled to at most 2048 px on the long side and stored as JPEG; a photo that cannot be
 * decoded and every video are copied as they are.
 */
package `in`.ralmevex.reporter.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.util.UUID

object MediaPrep {
    private const val MAX_SIDE = 2048

    fun photo(app: Context, uri: Uri): File {
        val out = newFile(app, "jpg")
        val bitmap = app.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        if (bitmap == null || bitmap.width <= 0) return copy(app, uri, out)
        val scale = minOf(1f, MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height))
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else bitmap
        out.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        return out
    }

    fun video(app: Context, uri: Uri): File = copy(app, uri, newFile(app, "mp4"))

    fun sizeMb(file: File): Double = file.length() / (1024.0 * 1024.0)

    private fun newFile(app: Context, ext: String): File =
        File(File(app.filesDir, "media").apply { mkdirs() }, "${UUID.randomUUID()}.$ext")

    private fun copy(app: Context, uri: Uri, out: File): File {
        val input = app.contentResolver.openInputStream(uri) ?: error("cannot read $uri")
        input.use { i -> out.outputStream().use { i.copyTo(it) } }
        return out
    }
}
