/*
 * Builds the media part of an editor form inside a caller's column: a photos section, a divider, a
 * video section, then a single-line field bound to vm.videoLink. The four activity result
 * launchers come in from outside, and this class only wraps them in remembered click handlers,
 * without reading their results. Both capture handlers hand the shared cameraFile state to
 * newCameraFile, using "jpg" or "mp4", and launch the camera with that file's content URI.
 */
package `in`.ralmevex.reporter.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `in`.ralmevex.reporter.R

internal class EditorMediaSection(
    private val vm: EditorViewModel,
    private val pickPhotos: ManagedActivityResultLauncher<PickVisualMediaRequest, List<Uri>>,
    private val takePhoto: ManagedActivityResultLauncher<Uri, Boolean>,
    private val context: Context,
    private val cameraFile: MutableState<String?>,
    private val pickVideo: ManagedActivityResultLauncher<PickVisualMediaRequest, Uri?>,
    private val recordVideo: ManagedActivityResultLauncher<Uri, Boolean>
) {
    /**
     * As an operator extension on ColumnScope, an instance is called like a composable inside a
     * Column, and its children stack in that column.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // Keying remember on the launcher keeps the same lambda across recompositions, so the
        // child section gets a stable callback until the launcher changes.
        val onPickPhotos = remember(pickPhotos) {
            { pickPhotos.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
        }
        // newCameraFile runs when the lambda fires, not during composition, so each tap asks for
        // its own file rather than reusing one made at first draw.
        val onTakePhoto = remember(takePhoto, context, cameraFile) {
            { takePhoto.launch(context.contentUri(newCameraFile(context, cameraFile, "jpg"))) }
        }
        PhotosSection(vm = vm, onPickPhotos = onPickPhotos, onTakePhoto = onTakePhoto)
        HorizontalDivider()
        val onPickVideo = remember(pickVideo) {
            { pickVideo.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)) }
        }
        val onRecordVideo = remember(recordVideo, context, cameraFile) {
            { recordVideo.launch(context.contentUri(newCameraFile(context, cameraFile, "mp4"))) }
        }
        VideoSection(vm = vm, onPickVideo = onPickVideo, onRecordVideo = onRecordVideo)
        OutlinedTextField(
            value = vm.videoLink,
            onValueChange = remember(vm) { { vm.videoLink = it } },
            label = { Text(stringResource(R.string.field_video_link)) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp)
        )

    }
}
