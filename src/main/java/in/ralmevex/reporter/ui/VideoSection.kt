/*
 * The editor's video: whether one is attached, with a remove button, and buttons to pick one or
 * record one.
 */
package `in`.ralmevex.reporter.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import `in`.ralmevex.reporter.R

@Composable
fun VideoSection(vm: EditorViewModel, onPickVideo: () -> Unit, onRecordVideo: () -> Unit) {
    Text(stringResource(R.string.video), style = MaterialTheme.typography.titleSmall)
    if (vm.videoPath != null) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.video_added))
            TextButton(onClick = vm::removeVideo) { Text(stringResource(R.string.remove)) }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onPickVideo, enabled = !vm.preparing, modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.video_pick))
        }
        OutlinedButton(onClick = onRecordVideo, enabled = !vm.preparing, modifier = Modifier.weight(1f)) {
            Text(stringResource(R.string.video_record))
        }
    }
}
