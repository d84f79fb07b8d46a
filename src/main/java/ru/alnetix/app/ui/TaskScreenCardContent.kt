/*
 * Draws a task's photo section into a column: a title with the photo count, a wrapping grid of
 * cropped 84dp thumbnails loaded from URLs built by the client, and a capture button shown only
 * when the task can be changed or edited. It keeps no state of its own and only writes to the
 * MutableStates it is given. A thumbnail tap puts that photo's id into viewPhotoState, and the
 * button stores the new file in pendingCameraFileState before launching.
 */
package ru.alnetix.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import java.io.File
import ru.alnetix.app.data.api.ApiClient
import ru.alnetix.app.data.api.TaskDto

internal class TaskScreenCardContent(
  private val dto: TaskDto,
  private val client: ApiClient,
  private val viewPhotoState: MutableState<Long?>,
  private val context: Context,
  private val launcher: ManagedActivityResultLauncher<Uri, Boolean>,
  private val pendingCameraFileState: MutableState<File?>,
  private val busyState: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
  @OptIn(ExperimentalLayoutApi::class)
  @Composable
  override fun invoke(scope: ColumnScope) {
      Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
      ) {
        // The count comes from the list size, so three photos give "Фото (3)", and an empty list
        // shows "Фото (0)" above an empty row.
        SectionTitle("Фото (${dto.photos.size})")
        // With no per-row item limit, only the available width decides where thumbnails wrap.
        FlowRow(
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalArrangement = Arrangement.spacedBy(8.dp),
          maxItemsInEachRow = Int.MAX_VALUE
        ) {
          for (pid in dto.photos) {
            // The click handler is remembered per photo id, so a recomposition reuses it unless
            // that id changes.
            AsyncImage(
              model = client.taskPhotoUrl(pid.toLong()),
              contentDescription = "Фото",
              modifier = Modifier
                .size(84.dp)
                .clip(RoundedCornerShape(10.dp))
                .clickable(onClick = remember(pid) { { viewPhotoState.value = pid.toLong() } }),
              contentScale = ContentScale.Crop
            )
          }
        }
        // Either permission is enough to show the button; with neither, the section is read-only.
        if (dto.canChange || dto.canEdit) {
          OutlinedButton(
            onClick = {
              // Keep the target file, then let the camera write into it
              context.createPendingPhotoFile("task_set").also { out ->
                pendingCameraFileState.value = out
                // The file must already be in pendingCameraFileState here, since launch only hands
                // over its Uri and the result arrives later.
                launcher.launch(out.providerUri(context))
              }
            },
            enabled = !isBusy(busyState),
            content = { Text("📷 Фото") }
          )
        }
      }
    }
}
