/*
 * Files the camera writes into: a new file in the cache's camera/ folder, its path kept in the
 * caller's state, and the FileProvider URI the camera app is given.
 */
package `in`.ralmevex.reporter.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

fun newCameraFile(ctx: Context, state: MutableState<String?>, ext: String): File {
    val dir = File(ctx.cacheDir, "camera").apply { mkdirs() }
    return File(dir, "${UUID.randomUUID()}.$ext").also { state.value = it.absolutePath }
}

fun Context.contentUri(file: File): Uri = FileProvider.getUriForFile(this, "in.ralmevex.reporter.files", file)
