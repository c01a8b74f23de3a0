/*
 * The article editor: loads through EditorViewModel, then shows the story (title, category, rich
 * body), media and publishing sections and a save button named after the chosen status. The body's
 * starting HTML reaches the RichController before its view is built; every change is autosaved as
 * a draft; a restored draft can be discarded. Done events show their message and leave the editor.
 */
package `in`.ralmevex.reporter.ui

import android.app.Application
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import `in`.ralmevex.reporter.R
import `in`.ralmevex.reporter.graph
import java.io.File
import kotlinx.coroutines.delay

/**
 * Wires the view model, the rich-text controller, the camera and picker launchers and the link
 * dialog together. id and resume go only to the view model's initializer, and onBack runs both
 * from the back arrow and after a Done event.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditorScreen(id: Int, resume: String?, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val app = ctx.applicationContext as Application
    // viewModel() uses the initializer only when this back stack entry has no EditorViewModel yet,
    // so the id and resume are read once and later recompositions reuse the same instance.
    val vm: EditorViewModel = viewModel(factory = viewModelFactory { initializer { EditorViewModel(app, id, resume) } })
    // Lives as long as this composition; the body view it creates, rich.html() and rich.changes
    // all read from this one controller.
    val rich = remember { RichController() }
    val linkDialog = remember { mutableStateOf(false) }
    // Saveable, because the camera app may run while this activity is recreated; the path that
    // newCameraFile stores here must survive for the result callbacks below to find the file.
    val cameraFile = rememberSaveable { mutableStateOf<String?>(null) }
    val progress by app.graph.outbox.progress.collectAsState()

    // An empty list means the picker was cancelled, and nothing is added.
    val pickPhotos = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) {
        if (it.isNotEmpty()) vm.addPhotos(it)
    }
    // The camera writes to the file whose path is held in cameraFile; on success that local file,
    // as a file URI, is added to the photos. On failure or cancel nothing is added.
    val takePhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        cameraFile.value?.takeIf { ok }?.let { vm.addPhotos(listOf(Uri.fromFile(File(it)))) }
    }
    // The URI is null when the user cancels, and then the video is left as it was.
    val pickVideo = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let(vm::setVideo)
    }
    // Same flow as takePhoto: the recorded file becomes the video only when the camera reports
    // success.
    val recordVideo = rememberLauncherForActivityResult(ActivityResultContracts.CaptureVideo()) { ok ->
        cameraFile.value?.takeIf { ok }?.let { vm.setVideo(Uri.fromFile(File(it))) }
    }
    // Built once per view model and drawn inside the column below; it receives the launchers and
    // cameraFile so its buttons can start them.
    val media = remember(vm) { EditorMediaSection(vm, pickPhotos, takePhoto, ctx, cameraFile, pickVideo, recordVideo) }

    // Collects for the life of this view model's screen. Done shows its string resource and leaves
    // the editor; Message only shows its text.
    LaunchedEffect(vm) {
        vm.eventsFlow().collect { e ->
            when (e) {
                is EditorEvent.Done -> {
                    Toast.makeText(ctx, e.resId, Toast.LENGTH_SHORT).show()
                    onBack()
                }
                is EditorEvent.Message -> Toast.makeText(ctx, e.text, Toast.LENGTH_SHORT).show()
            }
        }
    }
    // Acts as a debounce: any key change cancels the pending run and starts a new delay. Edits at
    // 0, 300 and 500 ms save once, at 1100 ms. Photos count only by their number, so an edit that
    // keeps the count the same does not restart it.
    LaunchedEffect(vm.loading, rich.changes, vm.title, vm.tags, vm.categoryId, vm.status, vm.videoLink,
        vm.photos.size, vm.videoPath) {
        delay(600)
        vm.autosave(rich.html())
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(stringResource(if (vm.isEdit) R.string.editor_edit else R.string.editor_new)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back))
                }
            },
        )
    }) { pad ->
        val error = vm.loadError
        // Loading wins over an error, and the editor form appears only when neither applies.
        when {
            vm.loading -> Loading()
            error != null -> Column(Modifier.padding(pad).padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text(error, color = MaterialTheme.colorScheme.error)
                BigButton(stringResource(R.string.back), onClick = onBack, outlined = true)
            }
            else -> Column(
                Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Discard clears the draft in the view model, empties the controller and also
                // blanks the body view if it has been created; view may be null.
                if (vm.restoredDraft) Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.draft_restored), Modifier.weight(1f))
                    TextButton(onClick = {
                        vm.clearDraft()
                        rich.load("")
                        rich.view?.setText("")
                    }) { Text(stringResource(R.string.discard_draft)) }
                }
                if (vm.unsupported) Text(stringResource(R.string.unsupported_warning), color = MaterialTheme.colorScheme.error)
                Text(stringResource(R.string.sec_story), style = MaterialTheme.typography.titleMedium)
                // Runs when this branch first composes, which is after loading ends, and before
                // EditorStorySection's AndroidView is built, so the new view starts from
                // initialBody.
                remember(vm) { rich.load(vm.initialBody) }
                EditorStorySection(vm, rich, ctx, linkDialog)
                Text(stringResource(R.string.sec_media), style = MaterialTheme.typography.titleMedium)
                // Calls the media section with this column as its receiver.
                with(media) { invoke() }
                Text(stringResource(R.string.sec_publish), style = MaterialTheme.typography.titleMedium)
                EditorDetailsSection(vm)
                // Shows the outbox's current progress, whichever submission it belongs to.
                progress?.let { Text(progressText(it)) }
                // The label follows the chosen status, and the button is disabled while media is
                // preparing and shows a spinner while busy.
                BigButton(
                    stringResource(SAVE_LABELS[vm.status] ?: R.string.save),
                    onClick = { vm.save(rich.html()) },
                    enabled = !vm.preparing,
                    loading = vm.busy,
                )
            }
        }
    }

    // url is remembered inside this branch, so it starts empty each time the dialog opens. Add
    // passes the text as typed to rich.link.
    if (linkDialog.value) {
        var url by remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { linkDialog.value = false },
            title = { Text(stringResource(R.string.link_title)) },
            text = { OutlinedTextField(url, { url = it }, label = { Text(stringResource(R.string.link_url)) }, singleLine = true) },
            confirmButton = {
                TextButton(onClick = { rich.link(url); linkDialog.value = false }) { Text(stringResource(R.string.add)) }
            },
            dismissButton = { TextButton(onClick = { linkDialog.value = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/**
 * For example, "scheduled" gives save_as_scheduled; any status not listed, such as "rejected",
 * falls back to R.string.save.
 */
private val SAVE_LABELS = mapOf(
    "draft" to R.string.save_as_draft,
    "pending" to R.string.save_as_pending,
    "published" to R.string.save_as_published,
    "scheduled" to R.string.save_as_scheduled,
)
